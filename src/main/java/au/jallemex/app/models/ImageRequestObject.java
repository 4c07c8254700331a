package au.jallemex.app.models;

/**
 * A photo picked for a booking step: the file it is kept in.
 */
public class ImageRequestObject {
    private final String path;

    public ImageRequestObject(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
