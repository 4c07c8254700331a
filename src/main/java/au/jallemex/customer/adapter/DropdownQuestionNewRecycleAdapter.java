/*
 * Shows one question's options as tappable rows and keeps at most one row highlighted as chosen.
 * The constructor takes the answer map of the hosting screen: either a field of
 * ContractorRatingActivity, or the map of the first FormsFragment found in MakeBookingActivity's
 * adapter. While a row binds, a saved answer whose text matches that option's id makes it the only
 * marked row. A tap marks the tapped row instead, redraws every row and passes the option to the
 * DropdownSelected callback. The binding step and the click listeners share one set of selection
 * flags, kept by position.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingOptions;
import au.jallemex.customer.activity.ContractorRatingActivity;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.HashMap;
import java.util.List;

public class DropdownQuestionNewRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Receives the option the user taps, after the flags are updated and the list is redrawn.
     */
    private UpdateBookingQuestionsAdapter.DropdownSelected dropdownSelected;
    private List<UpdateBookingOptions> updateBookingOptions;
    /**
     * Selected flag per list position. Each loop that sets a flag clears all the others, so at
     * most one position is true at a time.
     */
    private SparseBooleanArray sparseBooleanArrayValues = new SparseBooleanArray();
    /**
     * Saved answers keyed by question id. It stays null when the context is neither host type, and
     * binding then skips preselection.
     */
    private HashMap<Integer, UpdateBookingAnswer> answerHashMap;


    DropdownQuestionNewRecycleAdapter(Context context, List<UpdateBookingOptions> updateBookingOptions, UpdateBookingQuestionsAdapter.DropdownSelected dropdownSelected) {
        this.context = context;
        this.updateBookingOptions = updateBookingOptions;
        this.dropdownSelected = dropdownSelected;

        if(context instanceof ContractorRatingActivity){
            answerHashMap = ((ContractorRatingActivity) context).updateBookingAnswerHashMap;
        }else if(context instanceof MakeBookingActivity){
            // Takes the map from the first FormsFragment page only; the break stops the scan
            // there.
            for (int i = 0; i < ((MakeBookingActivity)context).adapter.getCount(); i++) {
                if(((MakeBookingActivity)context).adapter.getItem(i) instanceof FormsFragment){
                    answerHashMap = ((FormsFragment)((MakeBookingActivity)context).adapter.getItem(i)).updateBookingAnswerHashMap;
                    break;
                }
            }
        }


        // Every position starts unselected, so a row stays grey until a saved answer or a tap
        // marks it.
        for (int i = 0; i < updateBookingOptions.size(); i++) {
            sparseBooleanArrayValues.put(i, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_item_multi_select_attribute, parent, false);
        return new ItemViewHolder(view);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final UpdateBookingOptions option = updateBookingOptions.get(position);
            itemViewHolder.title.setText(option.getOption());


            // Preselection compares the text forms without regard to case. For example, option id
            // 7 and a stored answer "7" for the same question id mark that row.
            if (answerHashMap != null && !answerHashMap.isEmpty() && option.getQuestion_id() != null) {
                UpdateBookingAnswer bookingAnswer = answerHashMap.get(option.getQuestion_id());

                if (String.valueOf(option.getId()).equalsIgnoreCase(String.valueOf(bookingAnswer != null ? bookingAnswer.getAnswers() : null))) {

                    // Runs each time the matching row binds, so the flags follow the saved answer
                    // whenever that row is drawn.
                    for (int i = 0; i < updateBookingOptions.size(); i++) {
                        if (position == i) {
                            sparseBooleanArrayValues.put(i, true);
                        } else {
                            sparseBooleanArrayValues.put(i, false);
                        }
                    }
                }
            }

            // Colours are set on every bind because a recycled holder may still show another row's
            // state.
            setChecked(sparseBooleanArrayValues.get(position), itemViewHolder);

            // The listener captures this bind's position. The rebind that notifyDataSetChanged
            // triggers gives every row a fresh listener.
            itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomerUtils.hideMyKeyboard(view);
                    // Placeholder only. The loop reaches the tapped position whenever it is inside
                    // the list and swaps in the real option.
                    UpdateBookingOptions updateBookingOptions1 = new UpdateBookingOptions();
                    for (int i = 0; i < updateBookingOptions.size(); i++) {
                        if (position == i) {
                            sparseBooleanArrayValues.put(i, true);
                            updateBookingOptions1 = updateBookingOptions.get(position);
                        } else {
                            sparseBooleanArrayValues.put(i, false);
                        }

                    }
                    // Redrawing all rows removes the highlight from the row that was chosen
                    // before, and this happens before the callback runs.
                    notifyDataSetChanged();
                    dropdownSelected.isSelected(updateBookingOptions1);

                }
            });


        } catch (Exception e) {
            // Any failure while binding is only printed, so the row keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return updateBookingOptions.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView title;
        /**
         * Container whose background shows the selected or unselected state.
         */
        ViewGroup ll_time_container;

        private ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            title = (TextView) itemView.findViewById(R.id.tv_attribute_name);
            ll_time_container = (ViewGroup) itemView.findViewById(R.id.ll_time_container);
        }
    }

    /**
     * A true flag gives the selected drawable with white text; false gives the grey border
     * drawable with grey text.
     */
    private void setChecked(boolean isCheck, ItemViewHolder itemViewHolder) {
        if (isCheck) {
            itemViewHolder.ll_time_container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_bule_selected));
            itemViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        } else {
            itemViewHolder.ll_time_container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gray_border));
            itemViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.color_gray_666));
        }
    }
}
