/*
 * Reads the "question" and "answer" extras once in onCreate and shows them, with the answer
 * rendered through CustomerUtils.fromHtml; the search action is hidden.
 */
package au.jallemex.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.customer.utils.CustomerUtils;

/**
 * One question of the FAQ and its answer (the answer may hold HTML), as FAQListAdapter passes them
 * in the "question" and "answer" extras.
 */
public class FAQDetailsActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_faq_details);

        TextView ta_back = findViewById(R.id.ta_back);
        TextView tvBack = findViewById(R.id.tv_back);
        TextView tv_faq_question = findViewById(R.id.tv_faq_question);
        TextView tv_faq_answer = findViewById(R.id.tv_faq_answer);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        tvBack.setText(getString(R.string.faq));

        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed rather than finish.
                onBackPressed();
            }
        });

        String question = getIntent().getStringExtra("question");
        String answer = getIntent().getStringExtra("answer");
        // A missing extra shows an empty text instead of the word null.
        tv_faq_question.setText(question != null ? question : "");
        // Only a non-null answer is passed to fromHtml.
        tv_faq_answer.setText(answer != null ? CustomerUtils.fromHtml(answer) : "");
    }
}
