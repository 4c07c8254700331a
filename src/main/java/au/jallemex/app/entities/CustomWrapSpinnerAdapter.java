/*
 * Both the closed spinner view and each drop-down row come from ArrayAdapter as usual and then
 * pass through wrap, which turns off single-line mode when the row is a TextView.
 */
package au.jallemex.app.entities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of plain strings whose rows wrap long text onto more lines instead of cutting
 * it.
 */
public class CustomWrapSpinnerAdapter extends ArrayAdapter<String> {

    public CustomWrapSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrap(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return wrap(super.getDropDownView(position, convertView, parent));
    }

    private View wrap(View view) {
        // Rows whose root view is not a TextView are returned unchanged, so layouts that nest
        // their text get no wrapping.
        if (view instanceof TextView)
            ((TextView) view).setSingleLine(false);
        return view;
    }
}
