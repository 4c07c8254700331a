package au.jallemex.app.api.respone.newbooking;

import java.util.ArrayList;

/**
 * Response of upload-image-new-booking: the service the photos belong to and the server's ids of
 * the uploaded files.
 */
public class GetUploadedImageResponse {

    private int service_id;
    private ArrayList<String> files;

    public int getService_id() {
        return service_id;
    }

    public ArrayList<String> getFiles() {
        return files;
    }
}
