/*
 * Fetches the customer's referral code on a worker thread and, on success, shows it with the
 * friend discount and enables sharing. The share button starts disabled and is enabled only in the
 * UI step that stores referralCode, so a share tap always has a code to send. A failed or empty
 * answer leaves the screen as inflated, with sharing off.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerGetReferralCodeResponse;
import au.jallemex.customer.utils.CustomerUtils;

/**
 * The customer's promotion: their referral code (generate-referral-code) with the discount it gives
 * a friend, shared through the apps of the device.
 */
public class PromotionFragment extends Fragment {

    private TextView tv_referral_code, tv_share;
    private String referralCode;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_promotion, container, false);
        tv_referral_code = view.findViewById(R.id.tv_referral_code);
        tv_share = view.findViewById(R.id.tv_share);
        // Stays disabled offline and after a failed request, since only a loaded code enables it.
        tv_share.setEnabled(false);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is home_referral_message filled with the code and this app's
                // package name, and Intent.createChooser lets the customer pick the sharing app
                // each time.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.home_referral_message, referralCode, requireContext().getPackageName()));
                startActivity(Intent.createChooser(share, getString(R.string.promotions)));
            }
        });
        getReferralCode();
        return view;
    }

    private void getReferralCode() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences settings = requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        final String currency = settings.getString("currency_symbol", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerGetReferralCodeResponse response = RequestWrapper.getReferralCodeForCustomer(customerId, accessToken);
                // A null response or a null code ends the fetch with no UI change, so
                // tv_referral_code keeps its layout text.
                if (getActivity() == null || response == null || response.getReferral_code() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        referralCode = response.getReferral_code();
                        // The discount is formatted by CustomerUtils.precision and prefixed with
                        // the stored currency symbol, which is empty when none is saved.
                        tv_referral_code.setText(getString(R.string.home_referral_code, referralCode, currency + CustomerUtils.precision.format(response.getReferral_code_discount())));
                        tv_share.setEnabled(true);
                    }
                });
            }
        }).start();
    }
}
