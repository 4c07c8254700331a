package au.jallemex.app.api.respone;

import java.io.Serializable;

/**
 * One image of a discussion entry, in its four sizes (local "file://" paths for an entry still being
 * sent). Serializable because it travels inside a BookingDiscussionResultObject.
 */
public class BookingDiscussionImageResultObject implements Serializable {

    private String thumbnail_path;
    private String large_path;
    private String original_path;
    private String compressed_path;

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public void setLarge_path(String large_path) {
        this.large_path = large_path;
    }

    public void setOriginal_path(String original_path) {
        this.original_path = original_path;
    }

    public void setCompressed_path(String compressed_path) {
        this.compressed_path = compressed_path;
    }
}
