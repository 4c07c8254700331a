/*
 * Runs a swipeable onboarding pager of four image pages with Next, Skip and Finish controls and a
 * dot indicator. Leaving the first page, whether by Next or by swiping, asks for location
 * permission on API 23 and up when it is missing. isScrollFromNext marks a Next-driven move, so
 * the permission result can advance the page and the swipe handler does not ask a second time.
 * Skip, Finish and back all open MainActivityNew and finish this screen.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.MainActivityNew;
import au.jallemex.app.adapter.ExtensiblePageIndicator;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.adapter.CustomerOnboardingAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CustomerOnboardingActivity extends CustomerBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Page count taken from the adapter in setReference; it stays 0 if setReference throws.
     */
    private int dotsCount;
    private ViewPager pager_images;
    private TextView tv_Next, tv_Finish, tv_Skip;
    private ExtensiblePageIndicator pager_indicator;
    /**
     * True from a Next tap on page 0 until page 1 is selected; it tells the permission callback to
     * advance and keeps the swipe check from asking again.
     */
    private boolean isScrollFromNext = false;

    /**
     * Last selected page, read by onPageScrollStateChanged to tell whether the scroll starts from
     * the first page.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_onboarding);
        // API 30 and above hide the status bar through the insets controller; older versions use
        // the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        pager_images = findViewById(R.id.pager_introduction);
        tv_Next = findViewById(R.id.tv_Next);
        tv_Finish = findViewById(R.id.tv_FINISH);
        tv_Skip = findViewById(R.id.tv_Skip);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        tv_Next.setOnClickListener(this);
        tv_Finish.setOnClickListener(this);
        tv_Skip.setOnClickListener(this);
        setReference();
        // Reached only when the adapter reports one page: then only Finish is shown, and the dots
        // are hidden but keep their space.
        if (dotsCount == 1) {
            tv_Next.setVisibility(View.GONE);
            tv_Finish.setVisibility(View.VISIBLE);
            tv_Skip.setVisibility(View.GONE);
            pager_indicator.setVisibility(View.INVISIBLE);

        }

    }

    public void setReference() {
        try {

            Integer[] IMAGES;


            IMAGES = new Integer[]{
                    R.drawable.onboard1
                    , R.drawable.onboard2
                    , R.drawable.onboard3
                    , R.drawable.onboard4
            };


            CustomerOnboardingAdapter adapter = new CustomerOnboardingAdapter(this, IMAGES);
            pager_images.setAdapter(adapter);
            pager_images.setCurrentItem(0);
            pager_indicator.setActiveColor(ContextCompat.getColor(this, R.color.color_gray_333));
            pager_indicator.setInactiveColor(ContextCompat.getColor(this, R.color.color_gray_333_transparent_30));
            pager_indicator.getActivePaint().setColor(ContextCompat.getColor(this, R.color.color_gray_333));
            pager_indicator.getInactivePaint().setColor(ContextCompat.getColor(this, R.color.color_gray_333_transparent_30));

            // The indicator is bound to the pager after its colours are set, and the page listener
            // is added after the adapter is in place.
            pager_indicator.initViewPager(pager_images);
            pager_images.addOnPageChangeListener(this);
            pager_indicator.setCircleRadius((int) 10);
            pager_indicator.setCirclePadding(20);
            dotsCount = adapter.getCount();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_Next:
                if (pager_images.getCurrentItem() == 0) {
                    isScrollFromNext = true;
                    try {
                        // Below API M, permission is granted at install, so Next advances directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (CheckAndRequestPermission.hasLocationPermission()) {
                                // Moves one page forward, e.g. page 0 of 4 goes to 1; when
                                // permission is missing, the move waits for
                                // onRequestPermissionsResult instead.
                                pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);
                            } else {
                                CheckAndRequestPermission.requestLocationPermission(CustomerOnboardingActivity.this);
                            }
                        } else {
                            pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }


                } else {

                    // Pages after the first advance without any permission check.
                    pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);

                }

                break;
            case R.id.tv_Skip:
            case R.id.tv_FINISH:
                doActionAfterOnBoardingFinish();
                break;

        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {

        try {
            this.position=position;
            // Clearing the flag here means swiping back to page 0 and away again can ask for
            // permission again.
            if (position==1) {
                isScrollFromNext = false;
            }
            // On the last page, e.g. position 3 with 4 pages, Finish replaces Next; any other page
            // shows Next.
            if (position + 1 == dotsCount) {
                tv_Next.setVisibility(View.GONE);
                tv_Finish.setVisibility(View.VISIBLE);
            } else {
                tv_Next.setVisibility(View.VISIBLE);
                tv_Finish.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // swiping away from the first page asks for the location permission
        if (position==0&&state!=ViewPager.SCROLL_STATE_IDLE && !isScrollFromNext) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!CheckAndRequestPermission.hasLocationPermission()) {
                        CheckAndRequestPermission.requestLocationPermission(CustomerOnboardingActivity.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity, and MainActivityNew is then started,
        // so back behaves like Skip.
        doActionAfterOnBoardingFinish();
    }

    public void doActionAfterOnBoardingFinish() {

        Intent intent = new Intent(CustomerOnboardingActivity.this, MainActivityNew.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.handleTheNotch(this);
        // Records this as the last active activity in a static field that other screens use as a
        // context.
        MainApplication.sLastActivity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 3 is handled; the grant results are not read, so the pager advances
        // after the dialog whenever Next started it.
        if (requestCode == 3) {
            if (isScrollFromNext) {
                pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        return super.onTouchEvent(touchEvent);
    }
}
