/*
 * Drives the onboarding screen with clicks and answers its permission request by hand. It then
 * follows the started intents to the main screen and on to the login screen. Each step relies on
 * state the step before left behind: the pager position, the last permission request and the next
 * started activity.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.activity.MainActivityNew;
import au.jallemex.customer.activity.CustomerLoginNewActivity;
import au.jallemex.customer.activity.CustomerOnboardingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The onboarding pages, the location question on leaving the first, and the way on. */
public class CustomerOnboardingTest extends AppTest {

    @Test
    public void nextAsksForLocationAndFinishLeadsToTheEntryScreen() {
        CustomerOnboardingActivity onboarding = start(CustomerOnboardingActivity.class, null);
        ViewPager pager = onboarding.findViewById(R.id.pager_introduction);
        View next = onboarding.findViewById(R.id.tv_Next);

        next.performClick();
        // The first Next click does not turn the page. It only asks for permissions, under request
        // code 3, so the pager is still on page 0.
        ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(0, pager.getCurrentItem());
        // Both permissions are denied and the pager still moves to page 1, so a refusal does not
        // stop onboarding.
        onboarding.onRequestPermissionsResult(3, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, pager.getCurrentItem());

        // Two more clicks go from page 1 to page 3, the last page, where Next is hidden and Finish
        // takes over.
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        onboarding.findViewById(R.id.tv_FINISH).performClick();
        Intent hub = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), hub.getComponent().getClassName());

        // The main screen, started with the intent that Finish sent, goes straight on to the login
        // screen.
        MainActivityNew main = start(MainActivityNew.class, hub);
        assertEquals(CustomerLoginNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
