package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.ImageTag;

import java.util.ArrayList;

/**
 * Response of get-image-tags: the image tags to store.
 */
public class GetTagsResponse {

    private ArrayList<ImageTag> imageTags;

    public ArrayList<ImageTag> getImageTags() {
        return imageTags;
    }
}
