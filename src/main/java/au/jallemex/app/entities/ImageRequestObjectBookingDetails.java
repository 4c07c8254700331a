package au.jallemex.app.entities;

import java.io.Serializable;

/**
 * A photo picked for a booking (or for a question of its status change) with its tag, service and
 * comment, handed between the photo screens and the upload service.
 */
public class ImageRequestObjectBookingDetails implements Serializable {

    private String bookingId;
    private String question_id;
    private String imageFile;
    private String ext;
    private String date;
    private String comment;
    private String imageType;
    private String imageTypeName;
    private String service;
    private String serviceName;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The id of the photo's tag.
     */
    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getImageTypeName() {
        return imageTypeName;
    }

    public void setImageTypeName(String imageTypeName) {
        this.imageTypeName = imageTypeName;
    }

    /**
     * The id of the service the photo belongs to, or empty.
     */
    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
