/*
 * Keeps one boolean per option position in a SparseBooleanArray, seeded at construction from the
 * host screen's saved answer. onBindViewHolder draws each row through the overridable rowLayout
 * and show pair. Each tap flips that position's entry, redraws the row and passes the whole array
 * to MultiItemSelected. The array passed is the adapter's own live instance, so the receiver also
 * sees later toggles.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingOptions;
import au.jallemex.customer.activity.ContractorRatingActivity;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.utils.CustomerUtils;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;

/**
 * The options of a multiselect question as check boxes. Each tap toggles an option and hands the
 * whole selection (one entry per option position) to the question's row; an answer already given
 * (a JSON array of option ids in the host's answer map) is shown checked.
 */
public class MultiItemQuestionRecycleAdapter extends RecyclerView.Adapter<MultiItemQuestionRecycleAdapter.ItemViewHolder> {
    /**
     * Package-visible so a subclass's show can load drawables and colors.
     */
    final Context context;
    private final List<UpdateBookingOptions> options;
    private final UpdateBookingQuestionsAdapter.MultiItemSelected multiItemSelected;
    /**
     * Keys are option positions, not option ids, and the constructor writes an entry for every
     * position.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    MultiItemQuestionRecycleAdapter(Context context, List<UpdateBookingOptions> options, UpdateBookingQuestionsAdapter.MultiItemSelected multiItemSelected) {
        this.context = context;
        this.options = options;
        this.multiItemSelected = multiItemSelected;
        String answer = null;
        // The question id comes from the first option, so all options are treated as belonging to
        // one question. With an empty list no lookup happens and nothing is seeded.
        HashMap<Integer, UpdateBookingAnswer> answerHashMap = answers(context);
        if (answerHashMap != null && !options.isEmpty() && options.get(0).getQuestion_id() != null
                && answerHashMap.get(options.get(0).getQuestion_id()) != null) {
            // The stored answer is a JSON array of option ids, for example "[3,7]".
            answer = answerHashMap.get(options.get(0).getQuestion_id()).getAnswers();
        }
        for (int i = 0; i < options.size(); i++) {
            // Example: answer "[3,7]" with options whose ids are 3, 5 and 7 makes positions 0 and
            // 2 true and position 1 false. A null or unparsable answer makes every position false.
            selected.put(i, answer != null && chosen(answer, options.get(i).getId()));
        }
    }

    /** The answer map of the screen the questions are on, as UpdateBookingQuestionsAdapter finds it. */
    private static HashMap<Integer, UpdateBookingAnswer> answers(Context context) {
        // ContractorRatingActivity holds its map directly. For MakeBookingActivity, the pager
        // adapter's pages are searched and the first FormsFragment's map is used. Any other
        // context gives null, so no option starts checked.
        if (context instanceof ContractorRatingActivity) {
            return ((ContractorRatingActivity) context).updateBookingAnswerHashMap;
        } else if (context instanceof MakeBookingActivity) {
            for (int i = 0; i < ((MakeBookingActivity) context).adapter.getCount(); i++) {
                if (((MakeBookingActivity) context).adapter.getItem(i) instanceof FormsFragment) {
                    return ((FormsFragment) ((MakeBookingActivity) context).adapter.getItem(i)).updateBookingAnswerHashMap;
                }
            }
        }
        return null;
    }

    private static boolean chosen(String answer, int optionId) {
        try {
            JSONArray ids = new JSONArray(answer);
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getInt(i) == optionId) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Invalid JSON or a non-numeric entry ends the search with false for this option.
            e.printStackTrace();
        }
        return false;
    }

    /** The row of one option; the toggle-button variant has its own. */
    int rowLayout() {
        return R.layout.customer_item_multi_check;
    }

    /** Shows an option and whether it is chosen. */
    void show(ItemViewHolder holder, UpdateBookingOptions option, boolean checked) {
        holder.cb_option.setText(option.getOption());
        holder.cb_option.setChecked(checked);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(rowLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        // selected.get returns false for a missing key.
        show(holder, options.get(position), selected.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerUtils.hideMyKeyboard(view);
                // The position is read at tap time, not captured at bind, so the correct entry
                // flips even after rows have moved.
                int at = holder.getAdapterPosition();
                selected.put(at, !selected.get(at));
                notifyItemChanged(at);
                multiItemSelected.isSelected(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_option;

        ItemViewHolder(View view) {
            super(view);
            cb_option = view.findViewById(R.id.cb_option);
        }
    }
}
