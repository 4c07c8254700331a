package au.jallemex.app.models;

/**
 * A photo picked for a booking step; no caller reads any of its values.
 */
public class ImageRequestObject {
}
