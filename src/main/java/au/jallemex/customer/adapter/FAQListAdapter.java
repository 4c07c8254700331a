/*
 * Lists FAQ questions and opens FAQDetailsActivity for the tapped one, passing its question and
 * answer in a Bundle. Each row's text comes from the list entry at the holder's adapter position.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.customer.activity.FAQDetailsActivity;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.List;

public class FAQListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CustomerFaqs.Faq> faqList;
    private Activity activity;

    public FAQListAdapter(Activity activity, List<CustomerFaqs.Faq> faqList) {
        this.faqList = faqList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.customer_list_item_faq, parent, false);
        return new FAQListAdapter.DetailsViewHolder(view);
    }

    /**
     * A null entry is skipped, so a reused holder keeps the text and click listener from its last
     * bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (faqList.get(position) != null) {
            FAQListAdapter.DetailsViewHolder detailsViewHolder = (FAQListAdapter.DetailsViewHolder) holder;

            // The position is read once here and captured by the listener, which uses it to read
            // the question and answer at tap time.
            final int pos = holder.getAdapterPosition();
            detailsViewHolder.tvFAQ_Question.setText(faqList.get(pos).getQuestion());

            detailsViewHolder.rlFQA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomerUtils.hideMyKeyboard(view);
                    Intent intent = new Intent(activity, FAQDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("question", faqList.get(pos).getQuestion());
                    // The answer goes in as a Serializable extra, so the details screen must read
                    // it with the matching getter.
                    bundle.putSerializable("answer", faqList.get(pos).getAnswer());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemCount() {

        return faqList.size();
    }

    /**
     * Returning the position makes each position its own view type, so a holder is only reused for
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class DetailsViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlFQA;
        private TextView tvFAQ_Question;

        private DetailsViewHolder(View view) {
            super(view);
            rlFQA = view.findViewById(R.id.rl_faq);
            tvFAQ_Question = view.findViewById(R.id.tv_faq_question);
        }
    }
}
