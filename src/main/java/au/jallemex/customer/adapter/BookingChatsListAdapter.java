/*
 * Lists the customer's bookings with the latest chat message of each, for ChatFragment. Each
 * non-null element is cast to a CustomerBookingsWithLastConversationResultObject. Its row shows
 * the address, booking number, the sender and decoded message text, and the formatted time.
 * Tapping a row opens DiscussionBookingActivity from the fragment with request code 1, passing the
 * booking, the last message id and the customer id read from preferences at tap time.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.DiscussionBookingActivity;
import au.jallemex.customer.fragment.menu.ChatFragment;
import au.jallemex.customer.utils.CustomerUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingChatsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Typed as Serializable, but binding casts every non-null element to the conversation result
     * object, so any other element type throws ClassCastException.
     */
    private ArrayList<Serializable> mDataSet;
    private ChatFragment chatFragment;

    public BookingChatsListAdapter(ArrayList<Serializable> mDataSet, ChatFragment chatFragment) {
        this.mDataSet = mDataSet;
        this.chatFragment = chatFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.customer_item_booking_chat_details, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a null entry nothing is set on the holder, neither text nor a click listener.
        if (mDataSet.get(position) != null) {
            ItemViewHolder item = (ItemViewHolder) holder;
            CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject obj = (CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject) mDataSet.get(position);
            // The message is decoded by CustomerUtils.decodeRequestObjects before display.
            // Example: sender "Admin" and message "Hi" give "Admin :Hi".
            String message = obj.getLast_msg_sender_name() + " :" + CustomerUtils.decodeRequestObjects(obj.getLast_msg());

            item.tvAddress.setText(obj.getBooking_address());
            item.tvMessage.setText(message);
            item.tvBokNum.setText(obj.getBooking_num());
            // The last message time must be non-null. Its getTime() value is formatted by
            // CustomerUtils.getTimeMessages.
            item.tvTime.setText(CustomerUtils.getTimeMessages(obj.getLast_msg_time().getTime()));

            item.cvChatDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The card is disabled so it takes no click events during launch. It is then
                    // passed to CustomerUtils.enableClick.
                    item.cvChatDetails.setEnabled(false);
                    Intent intent = new Intent(chatFragment.getActivity(), DiscussionBookingActivity.class);
                    intent.putExtra("booking_num", obj.getBooking_num());
                    intent.putExtra("booking_id", obj.getBooking_id());
                    // Read from CUSTOMER_SETTING when tapped, defaulting to 0 if the key is
                    // absent.
                    int customerId = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getInt("customer_id", 0);
                    intent.putExtra("customer_id", customerId);
                    // Status and customer name are sent as empty strings, and isFromChat is true.
                    // The last message id goes as discussion_id.
                    intent.putExtra("booking_status", "");
                    intent.putExtra("customer_name", "");
                    intent.putExtra("discussion_id", obj.getLast_msg_id());
                    intent.putExtra("isFromChat", true);
                    intent.putExtra("booking_address", obj.getBooking_address());
                    // Starting through the fragment sends the result for request code 1 to the
                    // fragment rather than its activity.
                    chatFragment.startActivityForResult(intent, 1);
                    CustomerUtils.enableClick(item.cvChatDetails);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Looks up the row's views once per holder so rebinding does not search the layout again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cvChatDetails;
        TextView tvAddress, tvMessage, tvTime, tvBokNum;

        private ItemViewHolder(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvBokNum = (TextView) view.findViewById(R.id.tv_Bok_num);
            tvMessage = (TextView) view.findViewById(R.id.tv_message);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            cvChatDetails = (CardView) view.findViewById(R.id.cv_chat_details);
        }
    }

}
