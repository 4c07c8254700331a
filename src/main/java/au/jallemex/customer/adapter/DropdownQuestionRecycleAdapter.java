/*
 * Lists one question's options as rows with a radio button and keeps at most one option selected.
 * The constructor takes the saved answer map from the host: either ContractorRatingActivity's map,
 * or that of the first FormsFragment in MakeBookingActivity's adapter. When a row binds, a saved
 * answer equal to the option's id makes that row the only checked one. Tapping a row checks it
 * alone, redraws the list and gives the option to the DropdownSelected callback. Position-indexed
 * flags are shared by the binding code and every row's listener.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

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

public class DropdownQuestionRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private UpdateBookingQuestionsAdapter.DropdownSelected dropdownSelected;
    private List<UpdateBookingOptions> updateBookingOptions;
    /**
     * Checked flag per position. Each loop that sets one clears the rest, so no two positions are
     * true together.
     */
    private SparseBooleanArray sparseBooleanArrayValues = new SparseBooleanArray();
    /**
     * Stays null for any other host context, and binding then skips preselection from saved
     * answers.
     */
    private HashMap<Integer, UpdateBookingAnswer> answerHashMap;

    DropdownQuestionRecycleAdapter(Context context, List<UpdateBookingOptions> updateBookingOptions, UpdateBookingQuestionsAdapter.DropdownSelected dropdownSelected) {
        this.context = context;
        this.updateBookingOptions = updateBookingOptions;
        this.dropdownSelected = dropdownSelected;


        if(context instanceof ContractorRatingActivity){
            answerHashMap = ((ContractorRatingActivity) context).updateBookingAnswerHashMap;
        }else if(context instanceof MakeBookingActivity){
            // Only the first FormsFragment page is used; the break ends the scan.
            for (int i = 0; i < ((MakeBookingActivity)context).adapter.getCount(); i++) {
                if(((MakeBookingActivity)context).adapter.getItem(i) instanceof FormsFragment){
                    answerHashMap = ((FormsFragment)((MakeBookingActivity)context).adapter.getItem(i)).updateBookingAnswerHashMap;
                    break;
                }
            }
        }


        // Starts all options unchecked, so the radio buttons stay clear until an answer or a tap
        // sets one.
        for (int i = 0; i < updateBookingOptions.size(); i++) {
            sparseBooleanArrayValues.put(i, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_attribute_row_item_drop_down, parent, false);
        return new ItemViewHolder(view);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final UpdateBookingOptions option = updateBookingOptions.get(position);
            itemViewHolder.title.setText(option.getOption());


            if (answerHashMap != null && !answerHashMap.isEmpty() && option.getQuestion_id() != null) {
                UpdateBookingAnswer bookingAnswer = answerHashMap.get(option.getQuestion_id());

                // Text comparison without regard to case. For example, an option id of 12 matches
                // a stored answer "12" for the same question id.
                if (String.valueOf(option.getId()).equalsIgnoreCase(String.valueOf(bookingAnswer != null ? bookingAnswer.getAnswers() : null))) {

                    // This reset runs on every bind of the matching row, so the saved answer
                    // re-marks it whenever that row is drawn.
                    for (int i = 0; i < updateBookingOptions.size(); i++) {
                        if (position == i) {
                            sparseBooleanArrayValues.put(i, true);
                        } else {
                            sparseBooleanArrayValues.put(i, false);
                        }
                    }
                }
            }

            // The radio is set on every bind because holders are reused across positions.
            itemViewHolder.rbSelect.setChecked(sparseBooleanArrayValues.get(position));

            // The whole row is the click target, and the listener keeps the position from this
            // bind.
            itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomerUtils.hideMyKeyboard(view);
                    // Empty placeholder, replaced by the tapped option when its position is inside
                    // the list.
                    UpdateBookingOptions updateBookingOptions1 = new UpdateBookingOptions();
                    for (int i = 0; i < updateBookingOptions.size(); i++) {
                        if (position == i) {
                            sparseBooleanArrayValues.put(i, true);
                            updateBookingOptions1 = updateBookingOptions.get(position);
                        } else {
                            sparseBooleanArrayValues.put(i, false);
                        }

                    }
                    // Rebinding every row clears the old checked radio before the callback sees
                    // the new choice.
                    notifyDataSetChanged();
                    dropdownSelected.isSelected(updateBookingOptions1);

                }
            });


        } catch (Exception e) {
            // Bind failures are only printed, and the row keeps its earlier content.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return updateBookingOptions.size();
    }

    /**
     * Row holder whose price text and image are hidden, so only the title and the radio show.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView title, tv_attribute_price;
        ImageView image;
        RadioButton rbSelect;


        private ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            title = (TextView) itemView.findViewById(R.id.tv_title);
            rbSelect = itemView.findViewById(R.id.radio1);
            image = itemView.findViewById(R.id.iv_image);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_attribute_price = (TextView) itemView.findViewById(R.id.tv_attribute_price);
            tv_attribute_price.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        }
    }
}
