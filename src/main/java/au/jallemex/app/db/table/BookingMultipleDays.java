/*
 * One visit of a booking ("merged_multiple_days"): its dates, the contractor and subworker, the
 * contractor's answer (visit_status pending, accepted or declined), the job progress of the day
 * (scheduled_visit_job_status 2..5, 4 started and 5 done; is_visited above 0 once attended) and
 * what was recorded on site. The base visit (is_base) stands for the booking itself. Stored in the
 * "booking_multiple_days" table with a back-reference to its booking and travels inside a
 * parcelled Booking (the back-reference and the child lists are not parcelled). The static
 * queries answer the status rules of the booking screens.
 */
package au.jallemex.app.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Unlike the other booking child tables, rows are keyed by the server's visit id rather than a
 * generated one, so saving a visit whose id is already stored replaces that row.
 */
@DatabaseTable(tableName = "booking_multiple_days")
public class BookingMultipleDays implements Parcelable {

    /**
     * Primary key column; getByID matches on it, and getMultipleDaysForService matches it against
     * the merged-service subquery.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_ID = "booking_id";
    /**
     * Same column name as the booking's own start, which Booking.getAcceptDeclineBookings relies
     * on when it joins the two tables.
     */
    public static final String KEY_DATE_START = Booking.KEY_BOOKING_START;
    /**
     * The constants below name columns used in the query filters; each must stay equal to the
     * columnName of its field.
     */
    public static final String KEY_DATE_END = "booking_end";
    public static final String KEY_CONTRACTOR_ID = "contractor_id";
    public static final String KEY_VISIT_STATUS = "visit_status";
    public static final String KEY_IS_BASE = "is_base";
    public static final String KEY_IS_VISITED = "is_visited";
    public static final String KEY_SERVICE_ID = "service_id";
    /**
     * Clone number, matched together with service_id in getMultipleDaysForService.
     */
    public static final String KEY_CLONE = "clone";
    public static final String KEY_SCHEDULED_VISIT_JOB_STATUS = "scheduled_visit_job_status";
    public static final String KEY_JOB_STATUS_TIME = "job_status_time";

    /**
     * Compared against visit_status: only declined is dropped by the status queries, and only
     * pending blocks editing.
     */
    private static final String VISIT_PENDING = "pending";
    private static final String VISIT_DECLINED = "declined";
    /**
     * scheduled_visit_job_status of a job that has started, and of one that is done.
     */
    private static final int JOB_STARTED = 4;
    /**
     * todayDatesWithAction keeps visits below this, so a started job (4) still counts as needing
     * action.
     */
    private static final int JOB_DONE = 5;

    /**
     * The server's visit id. Booking.save() gives the base visit a fresh local id on every save,
     * so the base visit is looked up by booking and is_base instead.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    /**
     * Holds only the booking's id in booking_id, which lets the queries filter with a plain int;
     * foreignAutoRefresh loads the booking when a visit is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    /**
     * The JSON sends a number, which NumberToBooleanAdapter turns into this boolean.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_base")
    @DatabaseField(columnName = KEY_IS_BASE)
    private boolean is_base;

    /**
     * Indexed because every list query here filters or sorts on the start.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("booking_start")
    @DatabaseField(columnName = KEY_DATE_START, index = true, persisterClass = DateStringSQLiteType.class)
    private Date dateStart;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("booking_end")
    @DatabaseField(columnName = KEY_DATE_END, persisterClass = DateStringSQLiteType.class)
    private Date dateEnd;

    /**
     * Compared with the logged-in user's id in canEditBookingIfVisitsIsAccepted.
     */
    @SerializedName("contractor_id")
    @DatabaseField(columnName = KEY_CONTRACTOR_ID)
    private int contractor_id;

    @SerializedName("subworker_id")
    @DatabaseField(columnName = "subworker_id")
    private int subworker_id;

    @SerializedName("visit_status")
    @DatabaseField(columnName = KEY_VISIT_STATUS)
    private String visit_status;

    /**
     * 1-based position of the visit by start date, set by Booking.save().
     */
    @DatabaseField(columnName = "count_visit")
    private int countVisit;

    /**
     * Values from JOB_STARTED up count as started, and values below it as not begun.
     */
    @SerializedName("scheduled_visit_job_status")
    @DatabaseField(columnName = KEY_SCHEDULED_VISIT_JOB_STATUS)
    private int scheduled_visit_job_status;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("job_status_time")
    @DatabaseField(columnName = KEY_JOB_STATUS_TIME, persisterClass = DateStringSQLiteType.class)
    private Date job_status_time;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("job_start_time")
    @DatabaseField(columnName = "job_start_time", persisterClass = DateStringSQLiteType.class)
    private Date job_start_time;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("job_finish_time")
    @DatabaseField(columnName = "job_finish_time", persisterClass = DateStringSQLiteType.class)
    private Date job_finish_time;

    /**
     * 0 not attended yet, 1 attended; a visit added on the device starts at 2.
     */
    @SerializedName("is_visited")
    @DatabaseField(columnName = KEY_IS_VISITED)
    private int is_visited;

    /**
     * Paired with clone; getMultipleDaysForService matches the two together.
     */
    @SerializedName("service_id")
    @DatabaseField(columnName = KEY_SERVICE_ID)
    private int service_id;

    @SerializedName("clone")
    @DatabaseField(columnName = KEY_CLONE)
    private int clone;

    @SerializedName("onsite_client_name")
    @DatabaseField(columnName = "onsite_client_name")
    private String onsite_client_name;

    @SerializedName("extra_comments")
    @DatabaseField(columnName = "extra_comments")
    private String extra_comments;

    @SerializedName("estimate_time_to_arrive")
    @DatabaseField(columnName = "estimate_time_to_arrive")
    private String estimate_time_to_arrive;

    @SerializedName("estimate_time_to_finish")
    @DatabaseField(columnName = "estimate_time_to_finish")
    private String estimate_time_to_finish;

    @SerializedName("timezone")
    @DatabaseField(columnName = "timezone")
    private String timezone;

    /**
     * Sent as a number in the JSON and turned into a boolean like is_base.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("visit_confirmed")
    @DatabaseField(columnName = "visit_confirmed")
    private boolean visit_confirmed;

    @SerializedName("notify_admins")
    @DatabaseField(columnName = "notify_admins")
    private String notify_admins;

    @DatabaseField(columnName = "visit_latitude")
    private double visit_latitude;

    @DatabaseField(columnName = "visit_longitude")
    private double visit_longitude;

    /**
     * Local flags: a visit made on the device (is_new, is_added_offline) or dropped on it
     * (is_deleted) until the booking is sent.
     */
    @DatabaseField(columnName = "is_new")
    private boolean is_new;

    /**
     * None of the static queries here filter on is_deleted or is_new, so flagged visits still
     * appear in their results.
     */
    @DatabaseField(columnName = "is_deleted")
    private boolean is_deleted;

    @DatabaseField(columnName = "is_added_offline")
    private boolean is_added_offline;

    /**
     * The ids of the server visits merged into this one; stored as the comma list below.
     */
    @SerializedName("original_visit_ids")
    private ArrayList<Integer> original_visit_ids;

    /**
     * original_visit_ids has no column, so the list reaches the table only through this string,
     * which the caller fills via setOriginal_visit_ids_string; a row read back leaves the list
     * itself null.
     */
    @DatabaseField(columnName = "original_visit_ids_string")
    private String original_visit_ids_string;

    /**
     * Lazy collections: each iteration reads the child table, and they stay null on a visit
     * rebuilt from a parcel.
     */
    @SerializedName("service_ids_with_clone")
    @ForeignCollectionField(eager = false)
    private Collection<BookingServiceIdsWithClone> bookingServiceIdsWithClones;

    @SerializedName("subworkers")
    @ForeignCollectionField(eager = false)
    private Collection<BookingMultipleDaysSubworker> subworkers;

    /**
     * ORMLite and Gson build instances through this no-argument constructor.
     */
    public BookingMultipleDays() {
    }

    /**
     * A null id, which Gson can set from a JSON null, is reported as 0.
     */
    public int getId() {
        return id == null ? 0 : id;
    }

    /**
     * The id is also the primary key, so changing it makes the next save write to a different row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public boolean is_base() {
        return is_base;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public int getContractor_id() {
        return contractor_id;
    }

    public void setContractor_id(int contractor_id) {
        this.contractor_id = contractor_id;
    }

    public int getSubworker_id() {
        return subworker_id;
    }

    public void setSubworker_id(int subworker_id) {
        this.subworker_id = subworker_id;
    }

    public String getVisit_status() {
        return visit_status;
    }

    public void setCountVisit(int countVisit) {
        this.countVisit = countVisit;
    }

    public int getScheduled_visit_job_status() {
        return scheduled_visit_job_status;
    }

    public void setScheduled_visit_job_status(int scheduled_visit_job_status) {
        this.scheduled_visit_job_status = scheduled_visit_job_status;
    }

    /**
     * Like Booking's: a missing status time becomes the current time.
     */
    public Date getJob_status_time() {
        // The substitute time is kept in the field, so later calls, a save and writeToParcel all
        // see the same time.
        if (job_status_time == null)
            job_status_time = new Date();
        return job_status_time;
    }

    public void setJob_status_time(Date job_status_time) {
        this.job_status_time = job_status_time;
    }

    public Date getJob_start_time() {
        return job_start_time;
    }

    public void setJob_start_time(Date job_start_time) {
        this.job_start_time = job_start_time;
    }

    public Date getJob_finish_time() {
        return job_finish_time;
    }

    public void setJob_finish_time(Date job_finish_time) {
        this.job_finish_time = job_finish_time;
    }

    public int getIs_visited() {
        return is_visited;
    }

    public void setIs_visited(int is_visited) {
        this.is_visited = is_visited;
    }

    public boolean isVisited() {
        // Any positive value counts, so a device-added visit (2) is treated as visited as well.
        return is_visited > 0;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public int getClone() {
        return clone;
    }

    public void setClone(int clone) {
        this.clone = clone;
    }

    public String getOnsite_client_name() {
        return onsite_client_name;
    }

    public void setOnsite_client_name(String onsite_client_name) {
        this.onsite_client_name = onsite_client_name;
    }

    public String getExtra_comments() {
        return extra_comments;
    }

    public void setExtra_comments(String extra_comments) {
        this.extra_comments = extra_comments;
    }

    public String getEstimate_time_to_arrive() {
        return estimate_time_to_arrive;
    }

    public String getEstimate_time_to_finish() {
        return estimate_time_to_finish;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVisit_confirmed(boolean visit_confirmed) {
        this.visit_confirmed = visit_confirmed;
    }

    public void setNotify_admins(String notify_admins) {
        this.notify_admins = notify_admins;
    }

    public void setVisit_latitude(double visit_latitude) {
        this.visit_latitude = visit_latitude;
    }

    public void setVisit_longitude(double visit_longitude) {
        this.visit_longitude = visit_longitude;
    }

    public boolean is_new() {
        return is_new;
    }

    public void setis_new(boolean is_new) {
        this.is_new = is_new;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void setIs_added_offline(boolean is_added_offline) {
        this.is_added_offline = is_added_offline;
    }

    public ArrayList<Integer> getOriginal_visit_ids() {
        return original_visit_ids;
    }

    public void setOriginal_visit_ids_string(String original_visit_ids_string) {
        this.original_visit_ids_string = original_visit_ids_string;
    }

    public Collection<BookingServiceIdsWithClone> getBookingServiceIdsWithClones() {
        return bookingServiceIdsWithClones;
    }

    public Collection<BookingMultipleDaysSubworker> getSubworkers() {
        return subworkers;
    }

    public static void createOrupdateDate(BookingMultipleDays bookingMultipleDays) {
        try {
            // createOrUpdate on the server id: a visit whose id is already stored overwrites it,
            // otherwise a row is inserted; errors are recorded and swallowed.
            MainApplication.bookingMultipleDaysDao.createOrUpdate(bookingMultipleDays);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every visit of the booking.
     */
    public static void delete(int bookingId) {
        try {
            // Removes all visits of the booking, the base visit included, in one statement.
            DeleteBuilder<BookingMultipleDays, Integer> deleteBuilder = MainApplication.bookingMultipleDaysDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The visit with this id, or the booking's base visit when isBase is true; null when there is
     * none.
     */
    public static BookingMultipleDays getByID(int id, boolean isBase, int bookingId) {
        try {
            Where<BookingMultipleDays, Integer> where = MainApplication.bookingMultipleDaysDao.queryBuilder().where();
            // With isBase the id argument is ignored; if several rows are flagged is_base,
            // queryForFirst returns only one of them.
            if (isBase)
                where.eq(KEY_BOOKING_ID, bookingId).and().eq(KEY_IS_BASE, true);
            else
                where.eq(KEY_ID, id);
            // queryForFirst gives null when nothing matches, so callers must handle a missing
            // visit.
            return where.queryForFirst();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the job status and its time onto the visit (onto the booking's base visit when
     * isBase is true).
     */
    public static void updateTodayScheduledVisitJobStatus(int status, int visitId, Date date, int bookingId, boolean isBase) {
        try {
            // Updates the columns in place without loading the visit, so objects already in memory
            // keep their old status.
            UpdateBuilder<BookingMultipleDays, Integer> updateBuilder = MainApplication.bookingMultipleDaysDao.updateBuilder();
            updateBuilder.updateColumnValue(KEY_SCHEDULED_VISIT_JOB_STATUS, status);
            updateBuilder.updateColumnValue(KEY_JOB_STATUS_TIME, date);
            // With isBase the visitId argument is ignored, and every row of the booking flagged
            // is_base is updated.
            if (isBase)
                updateBuilder.where().eq(KEY_BOOKING_ID, bookingId).and().eq(KEY_IS_BASE, true);
            else
                updateBuilder.where().eq(KEY_ID, visitId);
            // No matching row means nothing is updated, without an error.
            updateBuilder.update();
        } catch (SQLException e) {
            // Only SQLException is caught here, so any other exception from the update reaches the
            // caller.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * False while a visit of the booking for the logged-in field worker still waits for an
     * accept or decline.
     */
    public static boolean canEditBookingIfVisitsIsAccepted(int bookingId) {
        try {
            Where<BookingMultipleDays, Integer> where = MainApplication.bookingMultipleDaysDao.queryBuilder().where();
            where.eq(KEY_BOOKING_ID, bookingId).and().eq(KEY_VISIT_STATUS, VISIT_PENDING);
            // Without a logged-in user the contractor filter is skipped, so a pending visit of any
            // contractor blocks editing.
            if (MainApplication.getLoginUser() != null)
                where.and().eq(KEY_CONTRACTOR_ID, MainApplication.getLoginUser().getUser_id());
            // For example, two visits with one pending for this user give a count of 1 and a
            // result of false.
            return where.countOf() == 0;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // A database error falls through to true, which lets the booking be edited.
        return true;
    }

    /**
     * True when some visit of the booking has been attended or has its job started or done.
     */
    public static boolean getAttendantVisitTodayProcess(int bookingId) {
        try {
            // Builds booking_id = ? AND (is_visited > 0 OR status >= 4); a visit with is_visited 0
            // and status 4 counts, and one with status 3 does not.
            Where<BookingMultipleDays, Integer> where = MainApplication.bookingMultipleDaysDao.queryBuilder().where();
            where.and(where.eq(KEY_BOOKING_ID, bookingId),
                    where.or(where.gt(KEY_IS_VISITED, 0), where.ge(KEY_SCHEDULED_VISIT_JOB_STATUS, JOB_STARTED)));
            return where.countOf() > 0;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The booking's visits that start after now, earliest first, leaving out declined ones.
     */
    public static List<BookingMultipleDays> getFutureVisitsByDateTime(int bookingId) {
        // Strictly after the current moment, so a visit that started a minute ago is left out even
        // while it is still running.
        return queryOpenVisits(bookingId, new Date(), false);
    }

    /**
     * The visits that start after now and still have to be attended or declined; a booking can
     * be completed only when there are none.
     */
    public static List<BookingMultipleDays> getFutureDatesForCompletedVisitIsDeclinedOrAttended(int bookingId) {
        return queryOpenVisits(bookingId, new Date(), true);
    }

    /**
     * The visits from today on that are not attended or declined; a booking can go back to TO DO
     * only when there is one.
     */
    public static List<BookingMultipleDays> getFutureDatesForToDo(int bookingId) {
        // Counts from midnight today rather than from now, so today's earlier visits still
        // qualify; a visit starting exactly at midnight is left out by the strict comparison.
        return queryOpenVisits(bookingId, startOfDay(0), true);
    }

    /**
     * Today's visits of the booking that still need the field worker (not done, attended or
     * declined).
     */
    public static ArrayList<BookingMultipleDays> getTodayDatesWithAction(int bookingId) {
        return todayDatesWithAction(bookingId);
    }

    /**
     * Today's visits of every stored booking that still need the field worker; location tracking
     * runs while there is one.
     */
    public static ArrayList<BookingMultipleDays> getTodayDatesWithAction() {
        // Passing null drops the booking filter, so visits of every booking in the table are
        // returned.
        return todayDatesWithAction(null);
    }

    /**
     * Visits whose time has passed without the job being started or attended and that were not
     * declined, earliest first; each needs a new time.
     */
    public static List<BookingMultipleDays> getPastVisitsNeededReschedule(int bookingId) {
        // The result is empty, not null, when nothing matches or the query fails.
        List<BookingMultipleDays> list = new ArrayList<>();
        try {
            QueryBuilder<BookingMultipleDays, Integer> queryBuilder = MainApplication.bookingMultipleDaysDao.queryBuilder();
            // Five clauses are joined with AND: this booking, ended before now, is_visited 0,
            // status below 4 and not declined; a visit that ended an hour ago with status 3 and no
            // answer is listed.
            Where<BookingMultipleDays, Integer> where = queryBuilder.where();
            where.and(where.eq(KEY_BOOKING_ID, bookingId), where.lt(KEY_DATE_END, new Date()),
                    where.eq(KEY_IS_VISITED, 0), where.lt(KEY_SCHEDULED_VISIT_JOB_STATUS, JOB_STARTED),
                    notDeclined(where));
            // Earliest first, so the first entry is the oldest missed visit.
            queryBuilder.orderBy(KEY_DATE_START, true);
            list = queryBuilder.query();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The booking's visits for one service (by the visit's own service or its merged service
     * ids), with the same clone number.
     */
    public static List<BookingMultipleDays> getMultipleDaysForService(int bookingId, int serviceId, int clone) {
        List<BookingMultipleDays> list = new ArrayList<>();
        try {
            // Subquery of the visit ids whose merged service entries list this service and clone.
            QueryBuilder<BookingServiceIdsWithClone, Integer> merged = MainApplication.bookingServiceIdsWithCloneDao.queryBuilder();
            merged.selectColumns(BookingServiceIdsWithClone.KEY_BOOKING_MULTIPLE_DAYS_ID).where()
                    .eq(BookingServiceIdsWithClone.KEY_SERVICE_ID, serviceId).and()
                    .eq(BookingServiceIdsWithClone.KEY_CLONE, clone);
            QueryBuilder<BookingMultipleDays, Integer> queryBuilder = MainApplication.bookingMultipleDaysDao.queryBuilder();
            // A visit matches when its own service and clone match or its id is in that subquery,
            // within the booking; a visit matching both ways still appears once.
            Where<BookingMultipleDays, Integer> where = queryBuilder.where();
            where.and(where.eq(KEY_BOOKING_ID, bookingId),
                    where.or(where.and(where.eq(KEY_SERVICE_ID, serviceId), where.eq(KEY_CLONE, clone)),
                            where.in(KEY_ID, merged)));
            // Ordered by start, so the earliest visit of the service comes first.
            queryBuilder.orderBy(KEY_DATE_START, true);
            list = queryBuilder.query();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * ORMLite's where.and(n) joins the last n clauses on its stack, so the counts below must match
     * the clauses added: five without a booking filter, six with one.
     */
    private static ArrayList<BookingMultipleDays> todayDatesWithAction(Integer bookingId) {
        ArrayList<BookingMultipleDays> list = new ArrayList<>();
        try {
            QueryBuilder<BookingMultipleDays, Integer> queryBuilder = MainApplication.bookingMultipleDaysDao.queryBuilder();
            // The start must fall in [midnight today, midnight tomorrow), so a visit from 23:30
            // yesterday to 01:00 today is not included.
            Where<BookingMultipleDays, Integer> where = queryBuilder.where();
            where.ge(KEY_DATE_START, startOfDay(0));
            where.lt(KEY_DATE_START, startOfDay(1));
            where.eq(KEY_IS_VISITED, 0);
            where.lt(KEY_SCHEDULED_VISIT_JOB_STATUS, JOB_DONE);
            // notDeclined leaves a single OR clause on the stack, which counts as one of the five.
            notDeclined(where);
            if (bookingId != null) {
                where.eq(KEY_BOOKING_ID, bookingId);
                where.and(6);
            } else {
                where.and(5);
            }
            queryBuilder.orderBy(KEY_DATE_START, true);
            // The list is created before the query, so a failed query returns it empty, never
            // null.
            list.addAll(queryBuilder.query());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Visits of the booking starting after "from" that are not declined (and, with openOnly,
     * not attended either), earliest first; never null.
     */
    private static List<BookingMultipleDays> queryOpenVisits(int bookingId, Date from, boolean openOnly) {
        // As in todayDatesWithAction, and(n) counts the clauses: booking, start and notDeclined
        // make three, and openOnly adds is_visited = 0 for four.
        List<BookingMultipleDays> list = new ArrayList<>();
        try {
            QueryBuilder<BookingMultipleDays, Integer> queryBuilder = MainApplication.bookingMultipleDaysDao.queryBuilder();
            Where<BookingMultipleDays, Integer> where = queryBuilder.where();
            where.eq(KEY_BOOKING_ID, bookingId);
            where.gt(KEY_DATE_START, from);
            notDeclined(where);
            if (openOnly) {
                where.eq(KEY_IS_VISITED, 0);
                where.and(4);
            } else {
                where.and(3);
            }
            queryBuilder.orderBy(KEY_DATE_START, true);
            list = queryBuilder.query();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A visit without an answer yet counts as not declined.
     */
    private static Where<BookingMultipleDays, Integer> notDeclined(Where<BookingMultipleDays, Integer> where) throws SQLException {
        // SQL's != never matches NULL, so without the isNull branch, visits with no answer yet
        // would be dropped.
        return where.or(where.isNull(KEY_VISIT_STATUS), where.ne(KEY_VISIT_STATUS, VISIT_DECLINED));
    }

    /**
     * Midnight of today plus the given number of days.
     */
    private static Date startOfDay(int days) {
        // Uses the device's default time zone, so "today" is the device's local day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding after zeroing rolls over month and year ends: on 31 January, startOfDay(1) gives
        // 1 February 00:00.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeValue carries the Integer including null, which writeInt could not.
        parcel.writeValue(id);
        // The write order here must match the Parcel constructor field for field; a new field must
        // be added at the same place in both.
        parcel.writeByte((byte) (is_base ? 1 : 0));
        // -1 stands for a null date and is read back by readDate; a Date of exactly -1 ms would
        // also come back as null.
        parcel.writeLong(dateStart != null ? dateStart.getTime() : -1);
        parcel.writeLong(dateEnd != null ? dateEnd.getTime() : -1);
        parcel.writeInt(contractor_id);
        parcel.writeInt(subworker_id);
        parcel.writeString(visit_status);
        parcel.writeInt(countVisit);
        parcel.writeInt(scheduled_visit_job_status);
        parcel.writeLong(job_status_time != null ? job_status_time.getTime() : -1);
        parcel.writeLong(job_start_time != null ? job_start_time.getTime() : -1);
        parcel.writeLong(job_finish_time != null ? job_finish_time.getTime() : -1);
        parcel.writeInt(is_visited);
        parcel.writeInt(service_id);
        parcel.writeInt(clone);
        parcel.writeString(onsite_client_name);
        parcel.writeString(extra_comments);
        parcel.writeString(estimate_time_to_arrive);
        parcel.writeString(estimate_time_to_finish);
        parcel.writeString(timezone);
        parcel.writeByte((byte) (visit_confirmed ? 1 : 0));
        parcel.writeString(notify_admins);
        parcel.writeDouble(visit_latitude);
        parcel.writeDouble(visit_longitude);
        // The local flags are parcelled too, so they are not lost when a visit is passed in a
        // parcel.
        parcel.writeByte((byte) (is_new ? 1 : 0));
        parcel.writeByte((byte) (is_deleted ? 1 : 0));
        parcel.writeByte((byte) (is_added_offline ? 1 : 0));
        // writeList copes with a null list, which readArrayList then returns as null.
        parcel.writeList(original_visit_ids);
        parcel.writeString(original_visit_ids_string);
    }

    /**
     * booking, bookingServiceIdsWithClones and subworkers are not read, so they stay null on the
     * rebuilt visit.
     */
    protected BookingMultipleDays(Parcel in) {
        // readValue returns Object, so it is cast back to Integer; a null written by writeValue
        // comes back as null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        // Any non-zero byte reads back as true.
        is_base = in.readByte() != 0;
        dateStart = readDate(in);
        dateEnd = readDate(in);
        contractor_id = in.readInt();
        subworker_id = in.readInt();
        visit_status = in.readString();
        countVisit = in.readInt();
        scheduled_visit_job_status = in.readInt();
        job_status_time = readDate(in);
        job_start_time = readDate(in);
        job_finish_time = readDate(in);
        is_visited = in.readInt();
        service_id = in.readInt();
        clone = in.readInt();
        onsite_client_name = in.readString();
        extra_comments = in.readString();
        estimate_time_to_arrive = in.readString();
        estimate_time_to_finish = in.readString();
        timezone = in.readString();
        visit_confirmed = in.readByte() != 0;
        notify_admins = in.readString();
        visit_latitude = in.readDouble();
        visit_longitude = in.readDouble();
        is_new = in.readByte() != 0;
        is_deleted = in.readByte() != 0;
        is_added_offline = in.readByte() != 0;
        // The Integer class loader is enough because the list holds only boxed Integers.
        original_visit_ids = in.readArrayList(Integer.class.getClassLoader());
        original_visit_ids_string = in.readString();
    }

    /**
     * Mirrors the -1 marker written for each date in writeToParcel.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    /**
     * Android rebuilds visits from a parcel through this CREATOR.
     */
    public static final Parcelable.Creator<BookingMultipleDays> CREATOR = new Parcelable.Creator<BookingMultipleDays>() {
        @Override
        public BookingMultipleDays createFromParcel(Parcel in) {
            return new BookingMultipleDays(in);
        }

        @Override
        public BookingMultipleDays[] newArray(int size) {
            return new BookingMultipleDays[size];
        }
    };
}
