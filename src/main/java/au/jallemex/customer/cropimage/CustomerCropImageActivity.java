package au.jallemex.customer.cropimage;

import au.jallemex.app.camera.CropImageActivity;

/**
 * The customer's crop screen (the avatar): the app's crop screen, which takes the picture's "uri"
 * extra and returns the cropped picture's uri as RESULT_OK data.
 */
public class CustomerCropImageActivity extends CropImageActivity {
}
