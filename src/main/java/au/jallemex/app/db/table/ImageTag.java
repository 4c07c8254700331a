/*
 * A tag the company uses to label booking photos (before, after...). Fetched by
 * RequestWrapper.saveImageTags and kept in "image_tag" under the server's tag id, so fetching
 * the same tags again replaces the rows instead of adding copies.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "image_tag")
public class ImageTag {

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private int actualImageTagId;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String iamgeTagName;

    public ImageTag() {
    }

    public int getActualImageTagId() {
        return actualImageTagId;
    }

    public void setActualImageTagId(int actualImageTagId) {
        this.actualImageTagId = actualImageTagId;
    }

    public String getIamgeTagName() {
        return iamgeTagName;
    }

    public void setIamgeTagName(String iamgeTagName) {
        this.iamgeTagName = iamgeTagName;
    }

    public void save() {
        try {
            MainApplication.imageTagDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
