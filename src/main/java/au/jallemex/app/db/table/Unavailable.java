/*
 * A period in which the field worker is unavailable (title, start, end and the postcode he will
 * be at). Fetched at start-up and kept in "unavailable" under the server's event id; posted
 * through RequestWrapper's unavailable-time calls.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

/**
 * saveUnavailable empties this table before inserting, so after a successful call the table holds
 * exactly the non-null periods of the last list passed in, not an accumulation of earlier lists.
 */
@DatabaseTable(tableName = "unavailable")
public class Unavailable {

    /**
     * The server's event id is the primary key, so createOrUpdate treats two entries with the same
     * id as one row and the later entry in the list wins.
     */
    @SerializedName("unavailable_event_id")
    @DatabaseField(id = true, columnName = "unavailable_event_id")
    private int unavailable_event_id;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;

    /**
     * Gson reads this through StringToDateAdapter, while ORMLite writes the column through
     * DateStringSQLiteType; the two conversions are separate, so changing the format on one side
     * leaves the other as it was.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("event_start")
    @DatabaseField(columnName = "event_start", persisterClass = DateStringSQLiteType.class)
    private Date startDate;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("event_end")
    @DatabaseField(columnName = "event_end", persisterClass = DateStringSQLiteType.class)
    private Date endDate;

    @SerializedName("postcode")
    @DatabaseField(columnName = "postcode")
    private String postcode;

    public Unavailable() {
    }

    public int getUnavailable_event_id() {
        return unavailable_event_id;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getPostcode() {
        return postcode;
    }

    /**
     * Replaces the stored unavailable periods with the given list.
     */
    public static void saveUnavailable(ArrayList<Unavailable> items) {
        try {
            // Clearing comes first, so a null or empty list leaves the table empty rather than
            // unchanged.
            MainApplication.unavailableDao.deleteBuilder().delete();
            if (items == null)
                return;
            // Null entries are skipped instead of stopping the loop.
            for (Unavailable item : items) {
                if (item != null)
                    MainApplication.unavailableDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            // The exception is not rethrown, so the caller cannot tell a failure happened; rows
            // written before it stay, and if the delete itself fails nothing new is written.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
