package au.jallemex.app.annca.internal.configuration;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsValue;

/**
 * What a photo capture is for: the screen (activity or fragment) that gets the result, its
 * request code, and the question or property field the photo belongs to, which come back with
 * the result. The media action (101, a photo), the result behaviour and the number of photos
 * already chosen are kept as the callers give them; the capture takes one photo each time.
 */
public class AnncaConfiguration {

    public static final int MEDIA_ACTION_PHOTO = 101;

    private Activity activity;
    private Fragment fragment;
    private int requestCode;
    private int mediaAction = MEDIA_ACTION_PHOTO;
    private int mediaResultBehaviour;
    private int selectedImageSize;
    private int questionsId;
    private int questionsPosition = -1;
    private CustomerPropertiesFieldsValue customerPropertiesFieldsValue;

    private AnncaConfiguration() {
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getQuestionsId() {
        return questionsId;
    }

    public int getQuestionsPosition() {
        return questionsPosition;
    }

    public CustomerPropertiesFieldsValue getCustomerPropertiesFieldsValue() {
        return customerPropertiesFieldsValue;
    }

    public static class Builder {

        private final AnncaConfiguration configuration = new AnncaConfiguration();

        public Builder(Activity activity, int requestCode) {
            configuration.activity = activity;
            configuration.requestCode = requestCode;
        }

        public Builder(Fragment fragment, int requestCode) {
            configuration.fragment = fragment;
            configuration.activity = fragment.getActivity();
            configuration.requestCode = requestCode;
        }

        public Builder setMediaAction(int mediaAction) {
            configuration.mediaAction = mediaAction;
            return this;
        }

        public Builder setMediaResultBehaviour(int mediaResultBehaviour) {
            configuration.mediaResultBehaviour = mediaResultBehaviour;
            return this;
        }

        public Builder setSelectedImageSize(int selectedImageSize) {
            configuration.selectedImageSize = selectedImageSize;
            return this;
        }

        public Builder setQuestionsId(int questionsId) {
            configuration.questionsId = questionsId;
            return this;
        }

        public Builder setQuestionsPosition(int questionsPosition) {
            configuration.questionsPosition = questionsPosition;
            return this;
        }

        public Builder setCustomerPropertiesFieldsValue(CustomerPropertiesFieldsValue value) {
            configuration.customerPropertiesFieldsValue = value;
            return this;
        }

        public AnncaConfiguration build() {
            return configuration;
        }
    }
}
