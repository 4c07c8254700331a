/*
 * Changes only the row layout and how a row draws its state. Selection, tap handling and the
 * callback stay in the parent's onBindViewHolder.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.UpdateBookingOptions;

import java.util.List;

/**
 * The options of a new-style multiselect question as toggle buttons, with the selection logic of
 * MultiItemQuestionRecycleAdapter.
 */
public class MultiItemQuestionNewRecycleAdapter extends MultiItemQuestionRecycleAdapter {

    MultiItemQuestionNewRecycleAdapter(Context context, List<UpdateBookingOptions> options, UpdateBookingQuestionsAdapter.MultiItemSelected multiItemSelected) {
        super(context, options, multiItemSelected);
    }

    @Override
    int rowLayout() {
        return R.layout.customer_item_multi_select_attribute;
    }

    @Override
    void show(ItemViewHolder holder, UpdateBookingOptions option, boolean checked) {
        // The title is looked up on every bind. This override uses only tv_attribute_name and the
        // row view itself, never cb_option.
        TextView title = holder.itemView.findViewById(R.id.tv_attribute_name);
        title.setText(option.getOption());
        holder.itemView.setSelected(checked);
        // Checked rows get btn_bule_selected with white text; unchecked rows get btn_gray_border
        // with color_gray_666 text. Both are set on every bind, so a recycled row never keeps the
        // other state's look.
        holder.itemView.setBackground(ContextCompat.getDrawable(context, checked ? R.drawable.btn_bule_selected : R.drawable.btn_gray_border));
        title.setTextColor(ContextCompat.getColor(context, checked ? R.color.color_white : R.color.color_gray_666));
    }
}
