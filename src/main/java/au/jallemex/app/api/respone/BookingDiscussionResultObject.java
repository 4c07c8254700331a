/*
 * Holds one discussion entry in two roles: Gson fills the server fields from a listing, and the
 * screen fills the same object through the setters before putting it in an Intent. Fields the body
 * lacks keep Java defaults: 0 for the ids and null for the text, the date and the lists. The
 * exception is requestSend, whose initializer runs because Gson builds the object through the
 * class's implicit no-arg constructor.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.StringToDateAdapter;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One discussion entry, as the server lists it or as the screen builds it before sending. notifyCustomer,
 * requestSend, tempImageList and uploading are local state of an entry being sent; requestSend is true
 * but for an entry that failed to send. Serializable, as the
 * screens hand the entry to UploadImageService in an Intent.
 */
public class BookingDiscussionResultObject implements Serializable {

    /**
     * Neither id has a setter, so only Gson sets them; an entry built on the device keeps 0 in
     * both until the server lists it.
     */
    private int discussion_id;
    private int user_id;
    private String user_message;
    private String username;
    private String business_name;
    private String avatar;
    @JsonAdapter(StringToDateAdapter.class)
    private Date created;
    /**
     * Kept as the server's text, not converted to a boolean.
     */
    private String isAudio;
    private String audioFile;
    private ArrayList<BookingDiscussionImageResultObject> images;
    private ArrayList<ReplyDiscussionResponse> replies;
    private boolean notifyCustomer;
    /**
     * Starts true, so both a freshly built entry and one parsed without this key count as sent;
     * only setRequestSend(false) marks a failed send.
     */
    private boolean requestSend = true;
    private ArrayList<String> tempImageList;
    private boolean uploading;

    public int getDiscussion_id() {
        return discussion_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_message() {
        return user_message;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getIsAudio() {
        return isAudio;
    }

    public void setIsAudio(String isAudio) {
        this.isAudio = isAudio;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public ArrayList<BookingDiscussionImageResultObject> getImages() {
        return images;
    }

    public void setImages(ArrayList<BookingDiscussionImageResultObject> images) {
        this.images = images;
    }

    public ArrayList<ReplyDiscussionResponse> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<ReplyDiscussionResponse> replies) {
        this.replies = replies;
    }

    public boolean isNotifyCustomer() {
        return notifyCustomer;
    }

    /**
     * Takes an int, not a boolean, and only 1 sets the flag: 1 gives true, while 0, 2 or -1 all
     * give false.
     */
    public void setNotifyCustomer(int notifyCustomer) {
        this.notifyCustomer = notifyCustomer == 1;
    }

    public boolean isRequestSend() {
        return requestSend;
    }

    public void setRequestSend(boolean requestSend) {
        this.requestSend = requestSend;
    }

    public void setTempImageList(ArrayList<String> tempImageList) {
        this.tempImageList = tempImageList;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
