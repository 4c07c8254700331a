/*
 * Gson fills the booking's images and an authorisation flag read through NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.Image;

import java.util.ArrayList;

/**
 * Response of get-photos: the images of a booking.
 */
public class GetBookingImagesResponse {

    /**
     * Primitive, so a missing flag is false; the image list is null when its key is absent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private ArrayList<Image> result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<Image> getResult() {
        return result;
    }
}
