/*
 * Loads the backend's save-card web page for gateways without an in-app form. The page name
 * depends on the stored gateway id, and the query carries the customer's access token and id. A
 * callback watches each page start and, on a URL containing "success", closes the activity with
 * result 3.
 */
package au.jallemex.customer.fragment.paymentgatewaysmethods;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import au.octopuspro.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;

import com.asksira.webviewsuite.WebViewSuite;

/**
 * The gateway's own page for saving a card, for the gateways without an in-app card form (as
 * AddPaymentMethodWebViewActivity): when the page reaches "success", the screen closes with
 * result 3, so the caller fetches the customer's cards again.
 */
public class AddPaymentMethodWebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewSuite webViewSuite = (WebViewSuite) inflater.inflate(R.layout.customer_fragment_web_view, container, false);
        SharedPreferences preferences = requireActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // A Tap gateway gets the "tapPay" page; any other stored id gets "card".
        String page = preferences.getInt("gateway_payment_id", 0) == Constants.GATEWAY_TAP ? "tapPay" : "card";
        webViewSuite.customizeClient(new WebViewSuite.WebViewSuiteCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                FragmentActivity activity = getActivity();
                // Matches "success" anywhere in the URL as the page starts loading. The null check
                // covers a callback that arrives after the fragment has left its activity.
                if (url.contains("success") && activity != null) {
                    activity.setResult(3);
                    activity.finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself, so redirects stay in the
                // page and reach onPageStarted.
                return false;
            }
        });
        // For example, page "card" with customer_id 42 gives FULL_PATH_PAYMENT +
        // "card?access_token=…&customer_id=42&user_role=customer&process=save_card".
        webViewSuite.startLoading(RequestWrapper.FULL_PATH_PAYMENT + page + "?access_token=" + preferences.getString("access_code", "")
                + "&customer_id=" + preferences.getInt("customer_id", 0) + "&user_role=customer&process=save_card");
        // The inflated WebViewSuite is the fragment's root view.
        return webViewSuite;
    }
}
