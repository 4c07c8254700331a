/*
 * Draws every profile row with the same single-TextView layout and varies only its text, weight
 * and colour by the row's view type. The caller supplies objects and types as parallel lists in
 * which one position indexes both. getItemCount takes its length from objects, so types needs an
 * entry for each object, or getItemViewType and onBindViewHolder fail with an out-of-bounds error.
 */
package au.jallemex.app.adapter.profileAdapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.api.respone.profile.ContractorAgreements;
import au.jallemex.app.api.respone.profile.ContractorEmployeeResponse;
import au.jallemex.app.api.respone.profile.ContractorInsuranceResponse;
import au.jallemex.app.api.respone.profile.ContractorLicenceResponse;
import au.jallemex.app.api.respone.profile.ContractorOwnerResponse;

import java.io.Serializable;
import java.util.List;

/**
 * The profile's combined list of insurance, licence, owner, employee and agreement sections. The
 * rows and their view types come as two parallel lists: 0 = section title, 1 = item, 2 =
 * empty-section hint, 3 = footer closing a section.
 */
public class MyAccountTabRecyclerViewAdapter extends RecyclerView.Adapter<MyAccountTabRecyclerViewAdapter.RowViewHolder> {

    /**
     * These are the caller's own lists, held as given rather than copied.
     */
    private final List<Serializable> objects;
    private final List<Integer> types;

    public MyAccountTabRecyclerViewAdapter(List<Serializable> objects, List<Integer> types) {
        this.objects = objects;
        this.types = types;
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all four view types, so any holder can be rebound to any row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_account_tab, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        int type = types.get(position);
        Serializable object = objects.get(position);
        TextView tvRow = holder.tv_row;
        // Text, typeface and colour are all set on every bind so that a recycled holder never
        // keeps another row's look. A footer gets empty text, a title is bold, a hint is light
        // gray, and every other row is normal dark gray.
        tvRow.setText(type == 3 ? "" : getRowText(object));
        tvRow.setTypeface(null, type == 0 ? Typeface.BOLD : Typeface.NORMAL);
        tvRow.setTextColor(ContextCompat.getColor(tvRow.getContext(), type == 2 ? R.color.color_gray_ccc : R.color.color_gray_333));
    }

    /**
     * Each known profile response shows its name. Anything else, such as a title or hint string,
     * goes through String.valueOf, which gives "null" for a null object.
     */
    private String getRowText(Serializable object) {
        if (object instanceof ContractorInsuranceResponse)
            return ((ContractorInsuranceResponse) object).getName();
        if (object instanceof ContractorLicenceResponse)
            return ((ContractorLicenceResponse) object).getName();
        if (object instanceof ContractorOwnerResponse)
            return ((ContractorOwnerResponse) object).getName();
        if (object instanceof ContractorEmployeeResponse)
            return ((ContractorEmployeeResponse) object).getName();
        if (object instanceof ContractorAgreements)
            return ((ContractorAgreements) object).getName();
        return String.valueOf(object);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_row;

        RowViewHolder(View itemView) {
            super(itemView);
            tv_row = itemView.findViewById(R.id.tv_row);
        }
    }
}
