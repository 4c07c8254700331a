package au.jallemex.app.annca;

import android.content.Intent;

import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;

/**
 * The app's photo capture: launchCamera opens AnncaActivity for the configured screen, which has
 * the device's camera (or gallery) app take the photo and returns its file to that screen's
 * onActivityResult under the configured request code, as a "file://" address in "file_path_arg",
 * with "QuestionsId", "QuestionsPosition" and "CustomerPropertiesFieldsValue" handed back
 * unchanged.
 */
public class Annca {

    private final AnncaConfiguration configuration;
    private final boolean fromGallery;
    private final boolean frontCamera;

    public Annca(AnncaConfiguration configuration, boolean fromGallery, boolean frontCamera) {
        this.configuration = configuration;
        this.fromGallery = fromGallery;
        this.frontCamera = frontCamera;
    }

    public void launchCamera() {
        if (configuration.getActivity() == null)
            return;
        Intent intent = new Intent(configuration.getActivity(), AnncaActivity.class);
        intent.putExtra(AnncaActivity.EXTRA_FROM_GALLERY, fromGallery);
        intent.putExtra(AnncaActivity.EXTRA_FRONT_CAMERA, frontCamera);
        intent.putExtra("QuestionsId", configuration.getQuestionsId());
        intent.putExtra("QuestionsPosition", configuration.getQuestionsPosition());
        if (configuration.getCustomerPropertiesFieldsValue() != null)
            intent.putExtra("CustomerPropertiesFieldsValue", configuration.getCustomerPropertiesFieldsValue());
        if (configuration.getFragment() != null)
            configuration.getFragment().startActivityForResult(intent, configuration.getRequestCode());
        else
            configuration.getActivity().startActivityForResult(intent, configuration.getRequestCode());
    }
}
