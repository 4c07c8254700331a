/*
 * A photo attached to a form answer while the answers were saved offline, kept in
 * "image_offline" by booking id and question id until it can be uploaded.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "image_offline")
public class ImageOffline {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(columnName = "image_path")
    private String imagePath;

    @DatabaseField(columnName = "booking_id")
    private int booking;

    @DatabaseField(columnName = "question_id")
    private int question_id;

    public ImageOffline() {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setBooking(int booking) {
        this.booking = booking;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public void save() {
        try {
            MainApplication.imageOfflineDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
