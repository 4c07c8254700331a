package au.jallemex.customer.interfaces;

import au.jallemex.customer.activity.MakeBookingActivity;

/** A step of the new-booking flow: checks its input before the next step, then moves the flow on. */
public interface IOnNextClickListener {
    boolean onNextClick();

    void onNextClick(MakeBookingActivity parent);
}
