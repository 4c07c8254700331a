/*
 * A file (photo or voice note) that UploadImageService is uploading for a discussion message or
 * complaint reply. One row per file, kept in "uploaded_image" by the discussion or complaint id
 * (object_id) and the message's request number; is_finished turns 1 when the upload is done.
 * The discussion screens restore pending files from these rows and reload once uploads finish.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "uploaded_image")
public class UploadedImage {

    private static final String KEY_OBJECT_ID = "object_id";
    private static final String KEY_REQUEST_NUMBER = "request_number";
    private static final String KEY_IS_AUDIO = "is_audio";
    private static final String KEY_IS_FINISHED = "is_finished";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(columnName = KEY_OBJECT_ID, index = true)
    private int objectID;

    @DatabaseField(columnName = KEY_REQUEST_NUMBER)
    private int requestNumber;

    @DatabaseField(columnName = "image_path")
    private String imagePath;

    /**
     * "1" for a voice note, "0" for a photo.
     */
    @DatabaseField(columnName = KEY_IS_AUDIO)
    private String isAudio;

    @DatabaseField(columnName = KEY_IS_FINISHED)
    private int isFinished;

    public UploadedImage() {
    }

    /**
     * A pending upload of one file of a message; save() stores it.
     */
    public UploadedImage(int objectID, int requestNumber, String imagePath, boolean isAudio) {
        this.objectID = objectID;
        this.requestNumber = requestNumber;
        this.imagePath = imagePath;
        this.isAudio = isAudio ? "1" : "0";
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIsAudio() {
        return isAudio;
    }

    public void save() {
        try {
            MainApplication.uploadedImageDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Marks every file of the message as uploaded.
     */
    public static void setFinished(int objectID, int requestNumber) {
        try {
            UpdateBuilder<UploadedImage, Integer> updateBuilder = MainApplication.uploadedImageDao.updateBuilder();
            updateBuilder.where().eq(KEY_OBJECT_ID, objectID).and().eq(KEY_REQUEST_NUMBER, requestNumber);
            updateBuilder.updateColumnValue(KEY_IS_FINISHED, 1);
            updateBuilder.update();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Every file of the object, pending or uploaded; null on a SQL error.
     */
    public static List<UploadedImage> getUploadedFilesByObjectID(int objectID) {
        try {
            return MainApplication.uploadedImageDao.queryBuilder().where().eq(KEY_OBJECT_ID, objectID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The object's voice notes (isAudio "1") or photos ("0"); null on a SQL error.
     */
    public static List<UploadedImage> getSpecificUploadedFiles(int objectID, String isAudio) {
        try {
            return MainApplication.uploadedImageDao.queryBuilder().where().eq(KEY_OBJECT_ID, objectID)
                    .and().eq(KEY_IS_AUDIO, isAudio).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Files of the object whose upload finished after its screen last loaded the messages; null
     * on a SQL error.
     */
    public static List<UploadedImage> getUploadedObjectNotRefresh(int objectID) {
        try {
            return MainApplication.uploadedImageDao.queryBuilder().where().eq(KEY_OBJECT_ID, objectID)
                    .and().eq(KEY_IS_FINISHED, 1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the object's rows whose is_finished equals the given value (1: the uploaded ones).
     */
    public static void deleteUploadedImagesNotRefresh(int objectID, int isFinished) {
        try {
            DeleteBuilder<UploadedImage, Integer> deleteBuilder = MainApplication.uploadedImageDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_OBJECT_ID, objectID).and().eq(KEY_IS_FINISHED, isFinished);
            deleteBuilder.delete();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the object's uploaded files and keeps the pending ones.
     */
    public static void deleteFinishedUploadedImagesButNotRefresh(int objectID) {
        deleteUploadedImagesNotRefresh(objectID, 1);
    }

    /**
     * Deletes the rows of one message of the object.
     */
    public static void deleteUploadedImagesByObjectID(int objectID, int requestNumber) {
        try {
            DeleteBuilder<UploadedImage, Integer> deleteBuilder = MainApplication.uploadedImageDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_OBJECT_ID, objectID).and().eq(KEY_REQUEST_NUMBER, requestNumber);
            deleteBuilder.delete();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row.
     */
    public static void delete() {
        try {
            MainApplication.uploadedImageDao.deleteBuilder().delete();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
