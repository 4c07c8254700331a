/*
 * A photo of a booking (instruction photos on the customer's booking details): the server's
 * image and thumbnail, or a local file just picked, with its tag, service, comment and author.
 * Filled by Gson from the booking images response; maps the "image" table, where local rows get
 * a generated id and server rows keep theirs.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.StringToDateAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "image")
public class Image {

    @SerializedName("id")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;

    @SerializedName("image_path")
    @DatabaseField(columnName = "image_path")
    private String imagePath;

    /**
     * "0" when the server has no thumbnail for the image.
     */
    @SerializedName("thumbnail_path")
    @DatabaseField(columnName = "thumbnail_path")
    private String thumbnailPath;

    @SerializedName("comment")
    @DatabaseField(columnName = "comment")
    private String imageComment;

    /**
     * Number of comments on the image.
     */
    @SerializedName("count")
    @DatabaseField(columnName = "count")
    private int count;

    @SerializedName("tag")
    @DatabaseField(columnName = "tag")
    private int tag;

    @SerializedName("service")
    @DatabaseField(columnName = "service")
    private int service;

    @SerializedName("created_by")
    @DatabaseField(columnName = "created_by")
    private String createdBy;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("created")
    @DatabaseField(columnName = "created", persisterClass = DateStringSQLiteType.class)
    private Date imageCreated;

    /**
     * True for a file on this device that is not uploaded yet.
     */
    @DatabaseField(columnName = "islocal")
    private boolean islocal;

    @DatabaseField(foreign = true, columnName = "booking_id")
    private Booking booking;

    public Image() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setImageComment(String imageComment) {
        this.imageComment = imageComment;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setService(int service) {
        this.service = service;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setImageCreated(Date imageCreated) {
        this.imageCreated = imageCreated;
    }

    public boolean isIslocal() {
        return islocal;
    }

    public void setIslocal(boolean islocal) {
        this.islocal = islocal;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }
}
