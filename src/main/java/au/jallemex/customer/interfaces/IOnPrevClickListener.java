package au.jallemex.customer.interfaces;

import au.jallemex.customer.activity.MakeBookingActivity;

/** A step of the new-booking flow that keeps its input when the user goes back a step. */
public interface IOnPrevClickListener {
    boolean onPrevClick();

    void onPrevClick(MakeBookingActivity makeBookingActivity);
}
