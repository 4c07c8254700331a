/*
 * Shows the rating tags as a list. Each row has the tag name and a RatingBar, and the bar is
 * either editable or a read-only indicator depending on isRate. A change on any bar does three
 * things: it replaces that tag's entry in the activity's tmpTagResponse list, stores the new rate
 * on the tag item itself, and recomputes the activity's rating field as the mean of every entry.
 * The adapter and ContractorRatingActivity therefore share that list and that field.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.models.RatingObject;
import au.jallemex.customer.activity.ContractorRatingActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class AdapterRatingContractor extends BaseAdapter {
	/**
	 * Rows are backed by this list. The listener writes new rates back into these items, so a
	 * recycled row rebinds with the latest value.
	 */
	private List<CustomerRatingResponse.CustomerRatingArrayResponse.CustomerRateTagsArrayResponse> TagsResponses;
	private ContractorRatingActivity ratingActivity;
	/**
	 * True makes every bar editable and false makes every bar display-only. The mode is applied
	 * once, when a row view is inflated.
	 */
	private boolean isRate ;

	/**
	 * The holder is a field rather than a local variable. Each getView call reassigns it, either
	 * to a new holder or to the one taken from the recycled view's tag.
	 */
	RatingHolder holder = null;

public AdapterRatingContractor(List<CustomerRatingResponse.CustomerRatingArrayResponse.CustomerRateTagsArrayResponse> TagsResponses, ContractorRatingActivity ratingActivity,
							   boolean isRate) {
	this.TagsResponses = TagsResponses;
	this.ratingActivity = ratingActivity;
	this.isRate = isRate ;
}

@Override
public int getCount() {
	return TagsResponses.size();
}

@Override
public CustomerRatingResponse.CustomerRatingArrayResponse.CustomerRateTagsArrayResponse getItem(int position) {
	return TagsResponses.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {

	LayoutInflater vi = (LayoutInflater) ratingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// Child views are inflated and looked up only when no recycled view is passed in. On reuse,
	// the holder stored as the view's tag skips findViewById.
	if (convertView == null) {
		convertView = vi.inflate(R.layout.customer_rating_item, parent, false);

		holder = new RatingHolder();

		holder.tvServiceTag = (TextView) convertView.findViewById(R.id.tvServiceTag);
		holder.rb = (RatingBar) convertView.findViewById(R.id.rbRating_);
		// isRate never changes after construction, so a recycled row already has the right
		// indicator mode.
		if(isRate){
			holder.rb.setIsIndicator(false);
		}else{
			holder.rb.setIsIndicator(true);
		}
		convertView.setTag(holder);
	} else {
		holder = (RatingHolder) convertView.getTag();
	}

	// The listener is replaced on every bind so the bar reports changes for this position, not for
	// a row that the recycled view showed earlier.
	holder.rb.setOnRatingBarChangeListener(onRatingChangedListener(position));
	holder.rb.setTag(position);
	holder.tvServiceTag.setText(getItem(position).getName());
	holder.rb.setRating(getItem(position).getRate());

	return convertView;

}

private RatingBar.OnRatingBarChangeListener onRatingChangedListener(final int position) {
	return new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			float sum = 0.0f;

		  try{
			int i ;
			// Finds the activity entry whose tag id matches this row's item id. It removes that
			// entry and appends a new RatingObject with the new rating, so the entry moves to the
			// end. Example: [A=3, B=4] with B set to 5 becomes [A=3, B=5].
			for (i=0;i<ratingActivity.tmpTagResponse.size();i++) {

			   if(ratingActivity.tmpTagResponse.get(i).getTag_id() == (getItem(position).getId())){

					 				ratingActivity.tmpTagResponse.remove(i);
									ratingActivity.tmpTagResponse.add(new RatingObject(rating,getItem(position).getId(),getItem(position).getName()));

									getItem(position).setRate(rating);

									ratingBar.setRating(rating);
				   }
			}

			// The mean covers every entry, not only the changed one. Continuing the example, (3 +
			// 5) / 2 sets rating to 4.0.
			for (i=0;i<ratingActivity.tmpTagResponse.size();i++) {
				sum = sum + ratingActivity.tmpTagResponse.get(i).getRate();
			}

			ratingActivity.rating = sum / ratingActivity.tmpTagResponse.size();
			}
			catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	};
}

private static class RatingHolder {
	TextView tvServiceTag;
	RatingBar rb;
}
}
