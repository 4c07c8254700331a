/*
 * A photo the customer adds to a new booking's instructions, with the service and image type
 * (tag) it is filed under and its comment. Kept in memory until the booking is sent; not stored.
 */
package au.jallemex.customer.db;

import android.net.Uri;

public class ImagesNewBooking {

    private String image_Path;
    private Uri image_uri;
    private String service_id;
    private String services_name;
    private String tag_id;
    private String type_name;
    private String comment;
    /**
     * True for photos already on the server (restored from the chosen services).
     */
    private boolean is_upload;

    public String getImage_Path() {
        return image_Path;
    }

    public void setImage_Path(String image_Path) {
        this.image_Path = image_Path;
    }

    public Uri getImage_uri() {
        return image_uri;
    }

    public void setImage_uri(Uri image_uri) {
        this.image_uri = image_uri;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getServices_name() {
        return services_name;
    }

    public void setServices_name(String services_name) {
        this.services_name = services_name;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean is_upload() {
        return is_upload;
    }

    public void setIs_upload(boolean is_upload) {
        this.is_upload = is_upload;
    }
}
