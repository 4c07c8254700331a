/*
 * Maps one row of the local SQLite "booking" table through ORMLite, is filled from server JSON by
 * Gson through the field annotations, and travels between Android components as a Parcelable.
 * save() first deletes the stored customer, the booking and every dependent row. It then
 * re-creates the booking row and persists each child collection after pointing its back-reference
 * at this booking; merged visits also yield BookingDashboard rows. Static helpers read or patch
 * single columns by booking id, often with raw SQL, and track local edits through the syncStatus
 * and change_status columns. writeToParcel and the Parcel constructor must handle fields in the
 * same order.
 */
package au.jallemex.app.db.table;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.api.adapters.StringToDoubleAdapter;
import au.jallemex.app.api.adapters.TimestampToDate;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.BookingUnavailable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table name "booking" is also written literally into the raw SQL strings further down
 * (selects, updates and counts), so renaming the table means changing those strings as well as
 * this annotation.
 */
@DatabaseTable(tableName = "booking")
public class Booking implements BookingUnavailable, Serializable, Parcelable {

    public static boolean baseDate = true;
    public static final String KEY_BOOKING_ID = "_id"; // primary key
    public static final String KEY_BOOKING_NUM = "booking_num";
    private final String KEY_BOOKING_END = "booking_end";
    private final String KEY_PROPERTY = "property_type";
    private final String KEY_PAID_AMOUNT = "paid_amount";
    private final String KEY_PO_BOX = "po_box";
    private final String KEY_CREATED = "created";
    private final String KEY_WHY = "why";
    private final String KEY_POSTCODE = "postcode";
    private final String KEY_STATE = "state";
    private final String KEY_STREET_NUMBER = "street_number";
    private final String KEY_SUBURB = "suburb";
    private final String KEY_UNIT_LOT_NUMBER = "unit_lot_number";
    private final String KEY_QOUTE = "qoute";
    private final String KEY_SUB_TOTAL = "sub_total";
    private final String KEY_TOTAL_DISCOUNT = "total_discount";
    private final String KEY_DISCOUNT_INCLUDED = "discount_included";
    private final String KEY_BOOKING_DISTANCE = "booking_distance";
    private final String KEY_BOOKING_DURATION = "booking_duration";
    private final String KEY_GST = "gst";
    private final String KEY_ONSITE_CLIENT_NAME = "onsite_client_name";
    private final String KEY_JOB_START_TIME = "job_start_time";
    private final String KEY_JOB_FINISH_TIME = "job_finish_time";
    private final String KEY_JOB_EXTRA_COMMENTS = "extra_comments";

    /**
     * Public and static because updateRealTravelTime splices it into raw SQL; it names the column
     * that backs realTravelTime.
     */
    public final static String KEY_REAL_TRAVEL_TIME = "travel_time";

    private final String KEY_CALL_OUT_FEE = "call_out_fee";
    private final String KEY_CANCELLATION_FEE = "cancellation_fee";
    /**
     * Static so query code can name the status_id column without an instance.
     */
    public static final String KEY_STATUS_ID = "status_id";
    public final String KEY_TO_FOLLOW = "to_follow";
    public final String KEY_IS_TO_FOLLOW = "is_to_follow";
    private final String KEY_ALL_DAY = "is_all_day";
    private final String KEY_LAT = "lat";
    private final String KEY_LON = "lon";
    /**
     * Indexed status column. getTotalStatus counts on it with COLLATE NOCASE, while
     * getBookingsAwaitingUpdate matches it with a plain equality against "AWAITING UPDATE".
     */
    public static final String KEY_STATUS = "status";
    private final String KEY_REFUND = "refund";
    private final String KEY_IS_VISITED = "is_visited";
    private final String KEY_LAST_APPROVAL_TIME = "last_approval_time";
    private final String KEY_FREE_PARKING = "free_parking";
    private final String KEY_IS_FREE = "is_free";
    private final String KEY_BOOKING_RATE = "booking_rate";
    private final String KEY_IS_EDITABLE = "is_editable";
    private final String KEY_REFERRAL_CODE_DISCOUNT = "referral_code_discount";
    private final String KEY_FIRST_TIME_OFFER = "first_time_offer";
    private final String KEY_CONSIDER_BOOKING_MIN_PRICE = "consider_booking_min_price";
    private final String KEY_BOOKING_MIN_PRICE = "booking_min_price";
    private final String KEY_BOOKING_VAT_PERCENTAGE = "vat_percentage";
    private final String KEY_SERVICE_ID = "service_id";
    private final String KEY_CLONE = "clone";
    private final String KEY_ESTIMATE_TIME_TO_FINISH = "estimate_time_to_finish";

    public static final String KEY_ESTIMATE_TIME_TO_ARRIVE = "estimate_time_to_arrive";

    /**
     * The booking_address, description and street_address columns named here, together with
     * booking_num and status, are the columns the quick search matches with LIKE.
     */
    public static final String KEY_BOOKING_ADDRESS = "booking_address";
    public static final String KEY_ACCEPT_STATUS = "accept_status";
    public static final String KEY_DESCRIPTION = "description";

    public static final String KEY_CONVERT_STATUS = "convert_status";

    public static final String KEY_BOOKING_START = "booking_start";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_STREET_ADDRESS = "street_address";
    /**
     * The column shares the field's name, syncStatus. A value of false is what getBookingsNotSync
     * selects, and updateBooking writes false straight into this column after a local update.
     */
    public static final String KEY_IS_SYNC = "syncStatus";

    private final String KEY_CONTRACTOR_ID = "contractor_id";
    private final String KEY_VISIT_CONFIRMED = "visit_confirmed";
    private final String KEY_LAST_UPDATED = "last_updated";
    private final String KEY_PARENT_ID = "parent_id";
    public final String KEY_TIMEZONE = "timezone";
    public final String KEY_TOTAL_TIP_AMOUNT = "total_tip_amount";
    private final String KEY_TOTAL_SURCHARGE_AMOUNT = "total_surcharge_amount";
    private final String KEY_TOTAL_SURCHARGE_PERCENTAGE = "total_surcharge_percentage";

    public final static String KEY_BUSINESS_ADDRESS = "business_address";
    public final static String KEY_BUSINESS_TYPE = "business_type";

    /**
     * Column for job_request; getAcceptDeclineBookings and getBookingsAwaitingUpdate only return
     * rows where it is false.
     */
    public static final String KEY_JOB_REQUEST = "job_request";
    /**
     * updateTodayScheduledVisitJobStatus writes this column together with job_status_time, but it
     * spells both column names literally instead of using these constants.
     */
    public static final String KEY_SCHEDULED_VISIT_JOB_STATUS = "scheduled_visit_job_status";
    private static final String KEY_JOB_STATUS_TIME = "job_status_time";
    /**
     * Backs mContractor_share; updateBookingContractorShare patches this column alone, by booking
     * id.
     */
    public static final String KEY_CONTRACTOR_SHARE = "contractor_share";
    private static final String KEY_TOTAL_TIP_REFUND = "total_tip_refund";

    /**
     * Written as 1 or 0 by setisChangeValue's raw SQL, and getAcceptDeclineBookings requires it to
     * be false.
     */
    public static final String KEY_IS_CHANGE = "is_change";


    /**
     * No field of this class is mapped to has_photos. The column is only read and written through
     * the raw SQL in getHasPhotoById and updateHasPhoto.
     */
    private static final String KEY_HAS_PHOTOS = "has_photos";

    private final String JSON_ONSITE_CLIENT_NAME = "onsite_client_name";
    private final String JSON_JOB_START_TIME = "job_start_time";
    private final String JSON_JOB_FINISH_TIME = "job_finish_time";
    public final String JSON_IS_TO_FOLLOW = "is_to_follow";
    public final String JSON_TO_FOLLOW = "to_follow";
    private final String JSON_ALL_DAY = "is_all_day_event";
    private final String JSON_JOB_EXTRA_COMMENTS = "user_message";
    private final String JSON_ORIGINAL_BOOKING_ID = "original_booking_id"; // primary key
    private final String JSON_CUSTOMER = "customer";
    private final String JSON_BOOKING_NUM = "booking_num";
    private final String JSON_IS_CHANGE = "is_change";
    private final String JSON_BOOKING_START = "booking_start";
    private final String JSON_BOOKING_END = "booking_end";
    private final String JSON_PROPERTY = "property_type";
    private final String JSON_PAID_AMOUNT = "paid_amount";
    private final String JSON_DESCRIPTION = "description";
    private final String JSON_ACCEPT_STATUS = "accept_status";
    private final String JSON_BOOKING_ADDRESS = "booking_address";
    private final String JSON_PO_BOX = "po_box";
    public final String JSON_CREATED = "created";
    private final String JSON_WHY = "why";
    private final String JSON_POSTCODE = "postcode";
    private final String JSON_STATE = "state";
    private final String JSON_STREET_ADDRESS = "street_address";
    private final String JSON_STREET_NUMBER = "street_number";
    private final String JSON_SUBURB = "suburb";
    private final String JSON_UNIT_LOT_NUMBER = "unit_lot_number";
    private final String JSON_STATUS = "status";
    private final String JSON_CONVERT_STATUS = "convert_status";
    private final String JSON_QOUTE = "qoute";
    private final String JSON_SUB_TOTAL = "sub_total";
    private final String JSON_TOTAL_DISCOUNT = "total_discount";
    private final String JSON_DISCOUNT_INCLUDED = "discount_included";
    private final String JSON_BOOKING_DISTANCE = "booking_distance";
    private final String JSON_BOOKING_DURATION = "booking_duration";
    private final String JSON_GST = "gst";
    private final String JSON_MERGED_MULTIPLE_DAYS = "merged_multiple_days";
    private final String JSON_LAT = "lat";
    private final String JSON_LON = "lon";
    private final String JSON_REFUND = "refund";
    private final String JSON_ISVISITED = "is_visited";
    private final String JSON_CALL_OUT_FEE = "call_out_fee";
    private final String JSON_CANCELLATION_FEE = "cancellation_fee";
    private final String JSON_LAST_APPROVAL_TIME = "last_approval_time";
    /**
     * The rejected* keys are camelCase in the JSON. The rows they carry are stored in separate
     * child tables, reached through the foreign collections below.
     */
    private final String JSON_REJECTED_QUESTIONS = "rejectedQuestions";
    private final String JSON_REJECTED_VISIT_QUESTIONS = "rejectedVisitQuestions";
    private final String JSON_REJECTED_QUESTIONS_COMMENTS = "rejectedQuestionsComments";
    private final String JSON_REJECTED_VISIT_COMMENTS = "rejectedVisitComments";
    private final String JSON_BOOKING_RATE = "booking_rate";
    private final String JSON_IS_EDITABLE = "is_editable";
    private final String JSON_SCHEDULED_VISIT_JOB_STATUS = "scheduled_visit_job_status";
    private final String JSON_JOB_STATUS_TIME = "job_status_time";
    private final String JSON_FREE_PARKING = "free_parking";
    private final String JSON_IS_FREE = "is_free";
    private final String JSON_REFERRAL_CODE_DISCOUNT = "referral_code_discount";
    private final String JSON_REFERRAL_CODE = "referral_code";
    private final String JSON_FIRST_TIME_OFFER = "first_time_offer";
    private final String JSON_CONSIDER_BOOKING_MIN_PRICE = "consider_booking_min_price";
    private final String JSON_BOOKING_MIN_PRICE = "booking_min_price";
    private final String JSON_BOOKING_VAT_PERCENTAGE = "vat_percentage";
    private final String JSON_BOOKING_BUSINESS_PROFILE_ID = "business_profile_id";
    private final String JSON_SERVICE_ID = "service_id";
    private final String JSON_CLONE = "clone";
    private final String JSON_QUESTIONS = "questions";
    private final String JSON_TIME_SUGGESTIONS = "time_suggestions";
    private final String JSON_JOB_REQUEST_MULTIPLE_DAYS = "job_request_multiple_days";
    private final String JSON_ESTIMATE_TIME_TO_ARRIVE = "estimate_time_to_arrive";
    private final String JSON_ESTIMATE_TIME_TO_FINISH = "estimate_time_to_finish";
    private final String JSON_CONTRACTOR_ID = "contractor_id";
    private final String JSON_SELECTED_PROPERTIES = "selected_properties";
    private final String JSON_PARENT_ID = "parent_id";

    public final String JSON_BUSINESS_ADDRESS = "business_address";
    public final String JSON_BUSINESS_TYPE = "business_type";
    public final String JSON_TIMEZONE = "timezone";
    public final String JSON_EXPIRY = "expiry";
    public final String JSON_TOTAL_TIP_AMOUNT = "total_tip_amount";


    private final String JSON_HAS_PHOTOS = "has_photos";
    private final String JSON_HAS_DISCUSSION = "has_discussion";
    private final String JSON_JOB_REQUEST = "job_request";
    private final String JSON_DIFFERENT_TAX_RATE = "different_tax_rate";
    private final String JSON_NOTIFY_ADMINS = "notify_admins";
    private final String JSON_TOTAL_TIP_REFUND = "total_tip_refund";

    private final String JSON_TOTAL_SURCHARGE_AMOUNT = "total_surcharge_amount";
    private final String JSON_TOTAL_SURCHARGE_PERCENTAGE = "total_surcharge_percentage";


    private final String JSON_COMPANY_ID = "company_id";
    private final String JSON_COMPANY_BUSINESS_NAME = "company_business_name";

    private final String JSON_STATUS_ID = "status_id";

    /**
     * Log tag for most Log calls here; the error paths of DeleteBookingByID and save log under
     * "doneProcess" instead.
     */
    private static final String TAG = "Booking";

    /**
     * The primary key is not generated locally: it is the server's original_booking_id, so saving
     * the same server booking again replaces the same row. It starts at 0, and getId unboxes it,
     * so a null here would throw on any getId call.
     */
    @SerializedName("original_booking_id")
    @DatabaseField(id = true, columnName = KEY_BOOKING_ID)
    private Integer id = 0;

    /**
     * Indexed booking number. The quick search matches it with LIKE, and getBooking_num returns ""
     * when it is null.
     */
    @SerializedName("booking_num")
    @DatabaseField(columnName = KEY_BOOKING_NUM, index = true, indexName = "BookingnumIndex")
    private String booking_num;


    /**
     * Parsed from a server timestamp by TimestampToDate and persisted with ORMLite's default Date
     * handling, because no data type or persister is given. It is not written to the Parcel.
     */
    @JsonAdapter(TimestampToDate.class)
    @SerializedName("to_follow")
    @DatabaseField(columnName = KEY_TO_FOLLOW)
    private Date to_follow;


    /**
     * Boxed so it can stay null when the key is missing; NumberToBooleanAdapter turns the numeric
     * JSON value into a Boolean. It is not written to the Parcel, so a parcelled copy has null
     * here.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_to_follow")
    @DatabaseField(columnName = KEY_IS_TO_FOLLOW)
    private Boolean is_to_follow;

    /**
     * Lazy foreign collection. When the booking comes from the database, ORMLite queries the
     * complaint rows only when the collection is iterated; when it comes from Gson, it is a plain
     * in-memory collection. save() persists each entry with both its booking reference and its
     * booking id set.
     */
    @SerializedName("complaints")
    @ForeignCollectionField(eager = false)
    private Collection<Complaint> complaints;

    // addAll skips bookings that are already in the list
    static private ArrayList<Booking> quickSearchBookingsList = new ArrayList<Booking>() {
        private static final long serialVersionUID = 1L;

        // Membership is tested with contains, which uses Booking.equals and so compares ids only;
        // an incoming booking whose id is already present is skipped even if its other fields
        // differ. Every incoming item is checked against the whole list, and the method returns
        // true whether or not anything was added.
        @Override
        public boolean addAll(Collection<? extends Booking> newBooking) {

            for (Booking booking : newBooking) {
                if (!contains(booking)) {
                    add(booking);
                }
            }
            return true;
        }

    };

    /**
     * Per-booking tax-rate rows. save() attaches each one to this booking, DeleteBookingByID
     * removes them by booking id, and they are not written to the Parcel.
     */
    @SerializedName("different_tax_rate")
    @ForeignCollectionField(eager = false)
    private Collection<BookingDifferentTaxRate> different_tax_rate;


    @DatabaseField(columnName = KEY_CONTRACTOR_SHARE)
    private double mContractor_share;


    /**
     * Boxed so it may be null. getRepeatedBookings and isHaveRepeatedBookings look up the rows
     * whose parent_id equals a given booking id.
     */
    @SerializedName("parent_id")
    @DatabaseField(columnName = KEY_PARENT_ID)
    private Integer parent_id;

    /**
     * Filled from the JSON key is_all_day_event but stored in the is_all_day column; it is boxed
     * and may stay null.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_all_day_event")
    @DatabaseField(columnName = KEY_ALL_DAY)
    private Boolean is_all_day;

    @SerializedName("onsite_client_name")
    @DatabaseField(columnName = KEY_ONSITE_CLIENT_NAME)
    private String onsite_client_name;

    /**
     * The start time is stored as epoch milliseconds (DATE_LONG), while the finish time below uses
     * DateStringSQLiteType, so the two columns hold different formats and raw SQL must treat each
     * one accordingly. save() clears both unless is_visited is exactly 1.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("job_start_time")
    @DatabaseField(columnName = KEY_JOB_START_TIME, dataType = DataType.DATE_LONG)
    private Date job_start_time;

    /**
     * Finish time, stored through DateStringSQLiteType like booking_start and booking_end, and
     * cleared by save() together with the start time.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("job_finish_time")
    @DatabaseField(columnName = KEY_JOB_FINISH_TIME, persisterClass = DateStringSQLiteType.class)
    private Date job_finish_time;

    /**
     * Set to the moment the object is constructed. This includes Gson building it through the
     * no-argument constructor and the Parcel constructor, since neither fills this field. It is
     * stored as epoch milliseconds, so getLastBookingUpdated returns that count as text.
     */
    @DatabaseField(columnName = KEY_LAST_UPDATED, dataType = DataType.DATE_LONG)
    private Date lastUpdated = new Date();

    /**
     * Filled from the JSON key user_message but stored in the extra_comments column.
     */
    @SerializedName("user_message")
    @DatabaseField(columnName = KEY_JOB_EXTRA_COMMENTS)
    private String job_extra_comments;

    /**
     * updateRealTravelTime overwrites this column with the same number it writes to travel_time.
     * It is not written to the Parcel.
     */
    @SerializedName("booking_duration")
    @DatabaseField(columnName = KEY_BOOKING_DURATION)
    private double booking_duration;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_change")
    @DatabaseField(columnName = KEY_IS_CHANGE)
    private Boolean is_change;

    /**
     * Not written to the Parcel, so a parcelled copy reads 0.
     */
    @SerializedName("service_id")
    @DatabaseField(columnName = KEY_SERVICE_ID)
    private int serviceId;

    @SerializedName("clone")
    @DatabaseField(columnName = KEY_CLONE)
    private int clone;

    /**
     * Primitive, so a missing JSON key leaves it false. The query helpers select only rows where
     * it is false, and it is not written to the Parcel.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("job_request")
    @DatabaseField(columnName = KEY_JOB_REQUEST)
    private boolean job_request;

    @DatabaseField(columnName = KEY_REAL_TRAVEL_TIME)
    private int realTravelTime;

    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel has 0 here.
     */
    @SerializedName("contractor_id")
    @DatabaseField(columnName = KEY_CONTRACTOR_ID)
    private int contractor_id;

    @SerializedName("booking_min_price")
    @DatabaseField(columnName = KEY_BOOKING_MIN_PRICE)
    private double booking_min_price;

    @SerializedName("total_tip_amount")
    @DatabaseField(columnName = KEY_TOTAL_TIP_AMOUNT)
    private double total_tip_amount;

    @SerializedName("total_surcharge_amount")
    @DatabaseField(columnName = KEY_TOTAL_SURCHARGE_AMOUNT)
    private double total_surcharge_amount;

    @SerializedName("total_surcharge_percentage")
    @DatabaseField(columnName = KEY_TOTAL_SURCHARGE_PERCENTAGE)
    private double total_surcharge_percentage;

    /**
     * Boxed so the server may omit it. getVat_percentage replaces null with 0 and stores that back
     * into the field.
     */
    @SerializedName("vat_percentage")
    @DatabaseField(columnName = KEY_BOOKING_VAT_PERCENTAGE)
    private Float vat_percentage;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_free")
    @DatabaseField(columnName = KEY_IS_FREE)
    private boolean is_free;

    @SerializedName("business_profile_id")
    private int business_profile_id;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("consider_booking_min_price")
    @DatabaseField(columnName = KEY_CONSIDER_BOOKING_MIN_PRICE)
    private boolean consider_booking_min_price;

    @SerializedName("first_time_offer")
    @DatabaseField(columnName = KEY_FIRST_TIME_OFFER)
    private double first_time_offer;

    @SerializedName("referral_code_discount")
    @DatabaseField(columnName = KEY_REFERRAL_CODE_DISCOUNT)
    private double referral_code_discount;
    /**
     * JSON and Parcel only, like business_profile_id, so it is null after a database load.
     */
    @SerializedName("referral_code")
    private String referral_code;

    @SerializedName("free_parking")
    @DatabaseField(columnName = KEY_FREE_PARKING)
    private int free_parking;

    /**
     * Stored through DateStringSQLiteType. getJob_status_time substitutes the current time when
     * this is null, and save() copies it into job_start_time when scheduled_visit_job_status is 4.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("job_status_time")
    @DatabaseField(columnName = KEY_JOB_STATUS_TIME, persisterClass = DateStringSQLiteType.class)
    private Date job_status_time;

    /**
     * The value 4 is the only one this class acts on: save() and saveMergedVisits then take the
     * job start time from job_status_time. updateTodayScheduledVisitJobStatus patches this column
     * by id.
     */
    @SerializedName("scheduled_visit_job_status")
    @DatabaseField(columnName = KEY_SCHEDULED_VISIT_JOB_STATUS)
    private int scheduled_visit_job_status;

    @SerializedName("rejectedVisitComments")
    @ForeignCollectionField(eager = false)
    private Collection<RejectedVisitComments> rejectedVisitComments;

    @SerializedName("rejectedVisitQuestions")
    @ForeignCollectionField(eager = false)
    private Collection<RejectedVisitAnswers> rejectedVisitAnswers;

    @SerializedName("rejectedQuestionsComments")
    @ForeignCollectionField(eager = false)
    private Collection<RejectedQuestionsComments> rejectedQuestionsComments;

    /**
     * Stored as an int. isVisited() treats any positive value as visited, but save() keeps the job
     * times only for exactly 1. With a value of 2, isVisited() is true, yet save() still clears
     * job_start_time and job_finish_time.
     */
    @SerializedName("is_visited")
    @DatabaseField(columnName = KEY_IS_VISITED)
    private int is_visited;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_editable")
    @DatabaseField(columnName = KEY_IS_EDITABLE)
    private boolean is_editable;

    @SerializedName("booking_rate")
    @DatabaseField(columnName = KEY_BOOKING_RATE)
    private float booking_rate;

    /**
     * Arrives as a timestamp through TimestampToDate and is stored as epoch milliseconds
     * (DATE_LONG); the Parcel carries it as a long, with -1 for null.
     */
    @SerializedName("last_approval_time")
    @JsonAdapter(TimestampToDate.class)
    @DatabaseField(columnName = KEY_LAST_APPROVAL_TIME, dataType = DataType.DATE_LONG)
    private Date last_approval_time;

    /**
     * Collection of address rows from the JSON key booking_address_array, separate from the single
     * booking_address text column; save() writes each one through saveBookingAddress.
     */
    @SerializedName("booking_address_array")
    @ForeignCollectionField(eager = false)
    private Collection<BookingAddress> addresses;

    @SerializedName("booking_address")
    @DatabaseField(columnName = KEY_BOOKING_ADDRESS, index = true, indexName = "BookingAddressIndex")
    private String booking_address;

    /**
     * Subtracted from the quote or fee by getBalanceDue.
     */
    @SerializedName("paid_amount")
    @DatabaseField(columnName = KEY_PAID_AMOUNT)
    private float paid_amount;

    @SerializedName("selected_properties")
    @ForeignCollectionField(eager = false)
    private Collection<BookingSelectedProperties> bookingSelectedProperties;

    /**
     * Filled from the JSON key "questions". save() persists each answer and then its attachments
     * through saveUpdateBookingAnswers.
     */
    @SerializedName("questions")
    @ForeignCollectionField(eager = false)
    private Collection<UpdateBookingAnswer> updateBookingAnswer;

    @SerializedName("time_suggestions")
    @ForeignCollectionField(eager = false)
    private Collection<BookingTimeSuggestions> bookingTimeSuggestions;

    @SerializedName("job_request_multiple_days")
    @ForeignCollectionField(eager = false)
    private Collection<BookingJobRequestMultipleDays> job_request_multiple_days;

    @SerializedName("rejectedQuestions")
    @ForeignCollectionField(eager = false)
    private Collection<RejectedAnswers> rejectedAnswers;

    @SerializedName("sub_total")
    @DatabaseField(columnName = KEY_SUB_TOTAL)
    private float sub_total;

    @SerializedName("booking_distance")
    @DatabaseField(columnName = KEY_BOOKING_DISTANCE)
    private double booking_distance;

    /**
     * The customer_id column holds only the customer's id; foreignAutoRefresh makes ORMLite load
     * the full customer row whenever the booking is read. From JSON the whole customer object
     * arrives under "customer", and save() deletes and rewrites it.
     */
    @SerializedName("customer")
    @DatabaseField(foreign = true, columnName = "customer_id", foreignAutoRefresh = true)
    private Customer customer;

    @DatabaseField(foreign = true, columnName = "user_id", foreignAutoRefresh = true)
    private User user;

    /**
     * Boxed and converted from a string by StringToDoubleAdapter. getLat returns 0.0 for null
     * without storing it, but writeToParcel writes 0.0, so a parcelled copy never has null here.
     */
    @JsonAdapter(StringToDoubleAdapter.class)
    @SerializedName("lat")
    @DatabaseField(columnName = KEY_LAT)
    private Double lat;

    @JsonAdapter(StringToDoubleAdapter.class)
    @SerializedName("lon")
    @DatabaseField(columnName = KEY_LON)
    private Double lon;

    /**
     * Becomes the base amount in getBalanceDue when the status matches the failed-status string
     * resource.
     */
    @SerializedName("call_out_fee")
    @DatabaseField(columnName = KEY_CALL_OUT_FEE)
    private double call_out_fee;

    /**
     * Becomes the base amount in getBalanceDue when the status matches the cancelled-status string
     * resource.
     */
    @SerializedName("cancellation_fee")
    @DatabaseField(columnName = KEY_CANCELLATION_FEE)
    private double cancellation_fee;

    @SerializedName("property_type")
    @DatabaseField(columnName = KEY_PROPERTY)
    private String property_type;

    /**
     * Indexed, and LIKE-matched by the quick search. getStatus replaces null with "" and stores
     * it.
     */
    @SerializedName("status")
    @DatabaseField(columnName = KEY_STATUS, index = true)
    private String status;


    /**
     * Indexed start time stored through DateStringSQLiteType. getBookingsAwaitingUpdate compares
     * it with the current time through the query builder, and the BookingUnavailable setters write
     * it directly.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("booking_start")
    @DatabaseField(columnName = KEY_BOOKING_START, index = true, indexName = "BookingStartIndex", persisterClass = DateStringSQLiteType.class)
    private Date booking_start;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("booking_end")
    @DatabaseField(columnName = KEY_BOOKING_END, persisterClass = DateStringSQLiteType.class)
    private Date booking_end;

    @SerializedName("description")
    @DatabaseField(columnName = KEY_DESCRIPTION, index = true, indexName = "BookingDesIndex")
    private String description;
    @SerializedName("street_number")
    @DatabaseField(columnName = KEY_STREET_NUMBER)
    private String street_number;
    @SerializedName("street_address")
    @DatabaseField(columnName = KEY_STREET_ADDRESS, index = true, indexName = "BookingStreetAddressIndex")
    private String street_address;
    @SerializedName("unit_lot_number")
    @DatabaseField(columnName = KEY_UNIT_LOT_NUMBER)
    private String unit_lot_number;
    @SerializedName("suburb")
    @DatabaseField(columnName = KEY_SUBURB)
    private String suburb;
    @SerializedName("state")
    @DatabaseField(columnName = KEY_STATE)
    private String state;
    @SerializedName("postcode")
    @DatabaseField(columnName = KEY_POSTCODE)
    private String postcode;
    @SerializedName("po_box")
    @DatabaseField(columnName = KEY_PO_BOX)
    private String po_box;

    @SerializedName("why")
    @DatabaseField(columnName = KEY_WHY)
    private String why;

    @SerializedName("total_discount")
    @DatabaseField(columnName = KEY_TOTAL_DISCOUNT)
    private double total_discount;

    @SerializedName("discount_included")
    @DatabaseField(columnName = KEY_DISCOUNT_INCLUDED)
    private double discount_included;

    @SerializedName("qoute")
    @DatabaseField(columnName = KEY_QOUTE)
    private float qoute;

    @SerializedName("gst")
    @DatabaseField(columnName = KEY_GST)
    private float gst;

    @SerializedName("refund")
    @DatabaseField(columnName = KEY_REFUND)
    private float refund;

    @JsonAdapter(TimestampToDate.class)
    @SerializedName("created")
    @DatabaseField(columnName = KEY_CREATED, dataType = DataType.DATE_LONG)
    private Date created;

    /**
     * Stored by enum constant name (ENUM_STRING) but parcelled by ordinal. Renaming a constant
     * therefore breaks stored rows, while reordering constants changes what a parcelled ordinal
     * maps to.
     */
    @SerializedName("accept_status")
    @DatabaseField(columnName = KEY_ACCEPT_STATUS, dataType = DataType.ENUM_STRING)
    private AcceptStatus accept_status;

    /**
     * Stored by name. getAcceptDeclineBookings excludes estimate rows, and because SQL comparisons
     * with NULL are not true, it also excludes rows where this column is NULL.
     */
    @SerializedName("convert_status")
    @DatabaseField(columnName = KEY_CONVERT_STATUS, dataType = DataType.ENUM_STRING)
    private ConvertStatus convert_status;

    @SerializedName("business_type")
    @DatabaseField(columnName = KEY_BUSINESS_TYPE, dataType = DataType.ENUM_STRING)
    private BusinessType business_type;

    @SerializedName("business_address")
    @DatabaseField(columnName = KEY_BUSINESS_ADDRESS)
    private int business_address;

    /**
     * Foreign estimate, held in the original_estimate_id column and loaded automatically with the
     * booking; save() rewrites it through saveEstimate.
     */
    @DatabaseField(columnName = "original_estimate_id", foreign = true, foreignAutoRefresh = true)
    @SerializedName("estimate")
    private Estimate estimates;

    /**
     * Foreign invoice, held in the original_invoice_id column. saveInvoice writes it and then its
     * payments and refunds.
     */
    @DatabaseField(columnName = "original_invoice_id", foreign = true, foreignAutoRefresh = true)
    @SerializedName("invoice")
    private Invoice invoices;

    /**
     * Stored as text; updateTodayScheduledVisitEstimateTimeArrival patches it by booking id
     * without loading the row.
     */
    @SerializedName("estimate_time_to_arrive")
    @DatabaseField(columnName = KEY_ESTIMATE_TIME_TO_ARRIVE)
    private String estimate_time_to_arrive;

    @SerializedName("estimate_time_to_finish")
    @DatabaseField(columnName = KEY_ESTIMATE_TIME_TO_FINISH)
    private String estimate_time_to_finish;


    /**
     * Starts as true for every new object unless a Parcel or a database row says otherwise. The
     * in-memory value can differ from the column, because updateBooking and setIsSyncByBookingID
     * write the column without touching this field.
     */
    @DatabaseField(columnName = KEY_IS_SYNC)
    private boolean syncStatus = true;

    /**
     * getBookingsChangeStatusAndIsSyncFalse selects rows where this is true and syncStatus is
     * false. It is not written to the Parcel, so a parcelled copy reads false.
     */
    @DatabaseField(columnName = "change_status")
    private boolean change_status = false;

    /**
     * Read from JSON and carried through the Parcel, but has no column, so it is null after a
     * database load.
     */
    @SerializedName("expiry")
    private Integer expiry;
    @SerializedName("total_tip_refund")
    @DatabaseField(columnName = KEY_TOTAL_TIP_REFUND)
    private double total_tip_refund;

    @SerializedName("status_id")
    @DatabaseField(columnName = KEY_STATUS_ID)
    private int status_id;


    /**
     * ORMLite needs a no-argument constructor to build instances from rows, and Gson uses it too,
     * so the field initialisers such as lastUpdated and syncStatus apply to both.
     */
    public Booking() {
    }

    public Customer getCustomer() {
        return customer;
    }

    public Collection<BookingJobRequestMultipleDays> getJob_request_multiple_days() {
        return job_request_multiple_days;
    }

    public void setJob_request_multiple_days(Collection<BookingJobRequestMultipleDays> job_request_multiple_days) {
        this.job_request_multiple_days = job_request_multiple_days;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public String getCompany_business_name() {
        return company_business_name;
    }

    public void setCompany_business_name(String company_business_name) {
        this.company_business_name = company_business_name;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    @SerializedName("company_id")
    private String company_id;

    @SerializedName("company_business_name")
    private String company_business_name;

    public double getTotal_surcharge_amount() {
        return total_surcharge_amount;
    }

    public void setTotal_surcharge_amount(double total_surcharge_amount) {
        this.total_surcharge_amount = total_surcharge_amount;
    }

    public double getTotal_surcharge_percentage() {
        return total_surcharge_percentage;
    }

    public void setTotal_surcharge_percentage(double total_surcharge_percentage) {
        this.total_surcharge_percentage = total_surcharge_percentage;
    }

    public double getTotal_tip_refund() {
        return total_tip_refund;
    }

    public void setTotal_tip_refund(double total_tip_refund) {
        this.total_tip_refund = total_tip_refund;
    }

    public double getTotal_tip_amount() {
        return total_tip_amount;
    }

    public void setTotal_tip_amount(double total_tip_amount) {
        this.total_tip_amount = total_tip_amount;
    }

    public Integer getExpiry() {
        return expiry;
    }

    public void setExpiry(Integer expiry) {
        this.expiry = expiry;
    }

    @SerializedName("timezone")
    @DatabaseField(columnName = KEY_TIMEZONE)
    private String timezone;

    /**
     * Returns "" for a missing timezone but leaves the field null, unlike the address getters,
     * which store their replacement.
     */
    public String getTimezone() {
        if(timezone == null)
            return "";
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public BusinessType getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(BusinessType business_type) {
        this.business_type = business_type;
    }

    public double getmContractor_share() {
        return mContractor_share;
    }

    public void setmContractor_share(double mContractor_share) {
        this.mContractor_share = mContractor_share;
    }

    public Integer getParent_id() {
        return parent_id;
    }

    public void setParent_id(Integer parent_id) {
        this.parent_id = parent_id;
    }

    public double getDiscount_included() {
        return discount_included;
    }

    public void setDiscount_included(double discount_included) {
        this.discount_included = discount_included;
    }

    public Collection<BookingDifferentTaxRate> getDifferent_tax_rate() {
        return different_tax_rate;
    }

    public void setDifferent_tax_rate(Collection<BookingDifferentTaxRate> different_tax_rate) {
        this.different_tax_rate = different_tax_rate;
    }

    public boolean isChange_status() {
        return change_status;
    }

    public void setChange_status(boolean change_status) {
        this.change_status = change_status;
    }

    public Date getTo_follow() {
        return to_follow;
    }

    public void setTo_follow(Date to_follow) {
        this.to_follow = to_follow;
    }

    public Boolean getIs_to_follow() {
        return is_to_follow;
    }

    public void setIs_to_follow(Boolean is_to_follow) {
        this.is_to_follow = is_to_follow;
    }

    public boolean isJob_request() {
        return job_request;
    }

    public void setJob_request(boolean job_request) {
        this.job_request = job_request;
    }

    public Collection<BookingSelectedProperties> getSelectedProperties() {
        return bookingSelectedProperties;
    }

    public void setSelectedProperties(Collection<BookingSelectedProperties> bookingSelectedProperties) {
        this.bookingSelectedProperties = bookingSelectedProperties;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getContractor_id() {
        return contractor_id;
    }

    public void setContractor_id(int contractor_id) {
        this.contractor_id = contractor_id;
    }

    public String getEstimate_time_to_arrive() {
        return estimate_time_to_arrive;
    }

    public void setEstimate_time_to_arrive(String estimate_time_to_arrive) {
        this.estimate_time_to_arrive = estimate_time_to_arrive;
    }

    public String getEstimate_time_to_finish() {
        return estimate_time_to_finish;
    }

    public void setEstimate_time_to_finish(String estimate_time_to_finish) {
        this.estimate_time_to_finish = estimate_time_to_finish;
    }

    public Collection<BookingTimeSuggestions> getTimeSuggestions() {
        return bookingTimeSuggestions;
    }

    public void setTimeSuggestions(Collection<BookingTimeSuggestions> bookingTimeSuggestions) {
        this.bookingTimeSuggestions = bookingTimeSuggestions;
    }

    public Collection<UpdateBookingAnswer> getUpdateBookingAnswers() {
        return updateBookingAnswer;
    }

    public void setUpdateBookingAnswers(Collection<UpdateBookingAnswer> updateBookingAnswer) {
        this.updateBookingAnswer = updateBookingAnswer;
    }

    public double getBooking_duration() {
        return booking_duration;
    }

    public void setBooking_duration(double booking_duration) {
        this.booking_duration = booking_duration;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getClone() {
        return clone;
    }

    public void setClone(int clone) {
        this.clone = clone;
    }

    public int getBusinessProfileId() {
        return business_profile_id;
    }

    public void setBusinessProfileId(int business_profile_id) {
        this.business_profile_id = business_profile_id;
    }

    public int getBusiness_address() {
        return business_address;
    }

    public void setBusiness_address(int business_address) {
        this.business_address = business_address;
    }

    public int getRealTravelTime() {
        return realTravelTime;
    }

    public void setRealTravelTime(int realTravelTime) {
        this.realTravelTime = realTravelTime;
    }

    /**
     * Writes 0 back into the field on the first null read, so the object holds 0 afterwards and a
     * later update persists 0 rather than NULL.
     */
    public Float getVat_percentage() {
        if(vat_percentage == null)
            vat_percentage = 0.0f;
        return vat_percentage;
    }

    public void setVat_percentage(Float vat_percentage) {
        this.vat_percentage = vat_percentage;
    }

    public boolean getIs_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public double getMinPrice() {
        return booking_min_price;
    }

    public void setMinPrice(double booking_min_price) {
        this.booking_min_price = booking_min_price;
    }

    public boolean getConsiderMinPrice() {
        return consider_booking_min_price;
    }

    public void setConsiderMinPrice(boolean consider_booking_min_price) {
        this.consider_booking_min_price = consider_booking_min_price;
    }

    public double getFirst_time_offer() {
        return first_time_offer;
    }

    public void setFirst_time_offer(double first_time_offer) {
        this.first_time_offer = first_time_offer;
    }

    public double getReferral_code_discount() {
        return referral_code_discount;
    }

    public void setReferral_code_discount(double referral_code_discount) {
        this.referral_code_discount = referral_code_discount;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public int getFree_parking() {
        return free_parking;
    }

    public void setFree_parking(int free_parking) {
        this.free_parking = free_parking;
    }

    /**
     * Creates the current time when the field is null and keeps it, so later calls return that
     * same instant and the next save or update persists it.
     */
    public Date getJob_status_time() {
        if (job_status_time == null)
            job_status_time = new Date();
        return job_status_time;
    }

    public void setJob_status_time(Date job_status_time) {
        this.job_status_time = job_status_time;
    }

    public int getScheduled_visit_job_status() {
        return scheduled_visit_job_status;
    }

    public void setScheduled_visit_job_status(int scheduled_visit_job_status) {
        this.scheduled_visit_job_status = scheduled_visit_job_status;
    }

    public Collection<RejectedVisitComments> getRejectedVisitComments() {
        return rejectedVisitComments;
    }

    public void setRejectedVisitComments(Collection<RejectedVisitComments> rejectedVisitComments) {
        this.rejectedVisitComments = rejectedVisitComments;
    }

    public Collection<RejectedVisitAnswers> getRejectedVisitAnswers() {
        return rejectedVisitAnswers;
    }

    public void setRejectedVisitAnswers(Collection<RejectedVisitAnswers> rejectedVisitAnswers) {
        this.rejectedVisitAnswers = rejectedVisitAnswers;
    }

    public Collection<RejectedQuestionsComments> getRejectedQuestionsComments() {
        return rejectedQuestionsComments;
    }

    public void setRejectedQuestionsComments(Collection<RejectedQuestionsComments> rejectedQuestionsComments) {
        this.rejectedQuestionsComments = rejectedQuestionsComments;
    }

    public int getIs_visited() {
        return is_visited;
    }

    public void setIs_visited(int is_visited) {
        this.is_visited = is_visited;
    }

    public boolean getIs_editable() {
        return is_editable;
    }

    public void setIs_editable(boolean is_editable) {
        this.is_editable = is_editable;
    }

    public float getBooking_rate() {
        return booking_rate;
    }

    public void setBooking_rate(float booking_rate) {
        this.booking_rate = booking_rate;
    }

    public Date getLast_approval_time() {
        return last_approval_time;
    }

    public void setLast_approval_time(Date last_approval_time) {
        this.last_approval_time = last_approval_time;
    }

    public Collection<Complaint> getComplaints() {
        return complaints;
    }

    public void setComplaints(Collection<Complaint> complaints) {
        this.complaints = complaints;
    }

    /**
     * Reads last_updated as text from the booking table with raw SQL sent through userDao; raw SQL
     * is not tied to the DAO's own entity. The column holds epoch milliseconds, so the string is
     * that count. A SQL error gives null.
     */
    public static String getLastBookingUpdated(int bookingId) {
        try {
            GenericRawResults<String[]> rawResults =
                    MainApplication.userDao.queryRaw("select last_updated from booking where _id = " + bookingId);
            // An id with no row makes get(0) throw IndexOutOfBoundsException, which the
            // SQLException catch below does not handle.
            return rawResults.getResults().get(0)[0];

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public double getCancellation_fee() {
        return cancellation_fee;
    }

    public void setCancellation_fee(double cancellation_fee) {
        this.cancellation_fee = cancellation_fee;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns "" for null without storing it, so the field itself can stay null.
     */
    public String getBooking_num() {
        if (booking_num != null)
            return booking_num;
        else
            return "";
    }

    public void setBooking_num(String booking_num) {
        this.booking_num = booking_num;
    }

    public double getCall_out_fee() {
        return call_out_fee;
    }

    public void setCall_out_fee(double call_out_fee) {
        this.call_out_fee = call_out_fee;
    }

    public Date getBooking_start() {
        return booking_start;
    }

    public void setBooking_start(Date booking_start) {
        this.booking_start = booking_start;
    }

    public Date getBooking_end() {
        return booking_end;
    }

    public void setBooking_end(Date booking_end) {
        this.booking_end = booking_end;
    }

    public String getProperty_type() {
        return property_type;
    }

    public void setProperty_type(String property_type) {
        this.property_type = property_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AcceptStatus getAccept_status() {
        return accept_status;
    }

    public void setAccept_status(AcceptStatus accept_status) {
        this.accept_status = accept_status;
    }

    public String getBooking_address() {
        return booking_address;
    }

    public void setBooking_address(String booking_address) {
        this.booking_address = booking_address;
    }

    public String getPo_box() {
        return po_box;
    }

    public void setPo_box(String po_box) {
        this.po_box = po_box;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Null, or the text "null" in any letter case, becomes ""; anything else is passed through
     * Utils.decodeRequestObjects. Only the "" replacement is stored; the decoded text is returned
     * while the field keeps its stored form. The state, street address, street number, suburb and
     * unit getters below follow the same pattern.
     */
    public String getPostcode() {
        if (postcode == null || postcode.equalsIgnoreCase("null"))
            postcode = "";
        else
            return Utils.decodeRequestObjects(postcode);
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getState() {
        if (state == null || state.equalsIgnoreCase("null"))
            state = "";
        else
            return Utils.decodeRequestObjects(state);
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet_address() {
        if (street_address == null || street_address.equalsIgnoreCase("null"))
            street_address = "";
        else
            return Utils.decodeRequestObjects(street_address);
        return street_address;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public String getStreet_number() {
        if (street_number == null || street_number.equalsIgnoreCase("null"))
            street_number = "";
        else
            return Utils.decodeRequestObjects(street_number);
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public String getSuburb() {
        if (suburb == null || suburb.equalsIgnoreCase("null"))
            suburb = "";
        else
            return Utils.decodeRequestObjects(suburb);
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getUnit_lot_number() {
        if (unit_lot_number == null || unit_lot_number.equalsIgnoreCase("null"))
            unit_lot_number = "";
        else
            return Utils.decodeRequestObjects(unit_lot_number);
        return unit_lot_number;
    }

    public void setUnit_lot_number(String unit_lot_number) {
        this.unit_lot_number = unit_lot_number;
    }

    public ConvertStatus getConvert_status() {
        return convert_status;
    }

    public void setConvert_status(ConvertStatus convert_status) {
        this.convert_status = convert_status;
    }

    public float getQoute() {
        return qoute;
    }

    public void setQoute(float qoute) {
        this.qoute = qoute;
    }

    public float getSub_total() {
        return sub_total;
    }

    public void setSub_total(float sub_total) {
        this.sub_total = sub_total;
    }

    public double getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(double total_discount) {
        this.total_discount = total_discount;
    }

    public double getBooking_distance() {
        return booking_distance;
    }

    public void setBooking_distance(double booking_distance) {
        this.booking_distance = booking_distance;
    }

    public float getGst() {
        return gst;
    }

    public void setGst(float gst) {
        this.gst = gst;
    }

    public Estimate getEstimates() {
        return estimates;
    }

    public void setEstimates(Estimate estimates) {
        this.estimates = estimates;
    }

    public Invoice getInvoices() {
        return invoices;
    }

    public void setInvoices(Invoice invoices) {
        this.invoices = invoices;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Replaces null with "" and stores it, so the case-insensitive comparisons on getStatus() in
     * save(), getTotalStatus callers and getBalanceDue never see null.
     */
    public String getStatus() {
        if (status == null)
            status = "";
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Services from the JSON key "services". save() persists each service with its attributes,
     * products and technicians, and updateBooking updates each service with its attributes and
     * attribute values.
     */
    @SerializedName("services")
    @ForeignCollectionField(eager = false)
    private Collection<BookingService> bookingService;

    public Collection<BookingService> getBookingService() {
        return bookingService;
    }

    public void setBookingServices(Collection<BookingService> bookingService) {
        this.bookingService = bookingService;
    }

    public Collection<RejectedAnswers> getRejectedAnswers() {
        return rejectedAnswers;
    }

    public void setRejectedAnswers(Collection<RejectedAnswers> rejectedAnswers) {
        this.rejectedAnswers = rejectedAnswers;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getIs_change() {
        return is_change;
    }

    public void setIs_change(Boolean is_change) {
        this.is_change = is_change;
    }

    public float getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(float paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getWhy() {
        return why;
    }

    public void setWhy(String why) {
        this.why = why;
    }

    public boolean isSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getOnsite_client_name() {
        return onsite_client_name;
    }

    public void setOnsite_client_name(String onsite_client_name) {
        this.onsite_client_name = onsite_client_name;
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

    public String getJob_extra_comments() {
        return job_extra_comments;
    }

    public void setJob_extra_comments(String job_extra_comments) {
        this.job_extra_comments = job_extra_comments;
    }

    /**
     * Returns 0.0 for null without storing it; getLon below does the same.
     */
    public Double getLat() {
        if (lat == null)
            return 0.0;
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * Any positive is_visited counts as visited here, while save() keeps the job times only when
     * it equals 1.
     */
    public boolean isVisited() {
        return is_visited > 0;
    }

    public Double getLon() {
        if (lon == null)
            return 0.0;
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Collection<BookingMultipleDays> getBookingMultipleDays() {
        return bookingMultipleDays;
    }

    public void setBookingMultipleDays(Collection<BookingMultipleDays> bookingMultipleDays) {
        this.bookingMultipleDays = bookingMultipleDays;
    }

    public float getRefund() {
        return refund;
    }

    public void setRefund(float refund) {
        this.refund = refund;
    }

    /**
     * Alias of setBookingMultipleDays; both replace the merged_multiple_days collection that
     * saveMergedVisits reads.
     */
    public void setBookingDate(Collection<BookingMultipleDays> bookingDate) {
        this.bookingMultipleDays = bookingDate;
    }

    /**
     * Merged visits from the JSON key merged_multiple_days. save() turns each one into a
     * BookingMultipleDays row and a BookingDashboard row.
     */
    @SerializedName("merged_multiple_days")
    @ForeignCollectionField(eager = false)
    private Collection<BookingMultipleDays> bookingMultipleDays;


    public Collection<BookingAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(Collection<BookingAddress> addresses) {
        this.addresses = addresses;
    }

    public Boolean getIs_all_day() {
        return is_all_day;
    }

    public void setIs_all_day(Boolean is_all_day) {
        this.is_all_day = is_all_day;
    }


    /**
     * BookingUnavailable implementation: a fixed "booking" tag, and generic start and end
     * accessors that read and write booking_start and booking_end directly, without touching the
     * database.
     */
    @Override
    public String getTag() {
        return "booking";
    }

    @Override
    public boolean isBooking() {
        return true;
    }

    @Override
    public boolean isEstimate() {
        return false;
    }

    @Override
    public void setStartDateBU(Date date) {
        this.booking_start = date;
    }

    @Override
    public void setEndDateBU(Date date) {
        this.booking_end = date;
    }

    @Override
    public Date getStartDateBU() {
        return booking_start;
    }

    @Override
    public Date getEndDateBU() {
        return booking_end;
    }

    /**
     * Returns the row with this id only if its syncStatus column is false and change_status is
     * true, otherwise null. The user argument only makes the method return null when it is
     * missing; it does not filter the query. SQL errors also yield null.
     */
    public static Booking getBookingsChangeStatusAndIsSyncFalse(User user, int _id) {
        if (user == null)
            return null;
        try {

            QueryBuilder<Booking, Integer> queryBuilder = MainApplication.bookingDao.queryBuilder();
            Where<Booking, Integer> where = queryBuilder.where();
            where.eq(KEY_IS_SYNC, false).and().eq("change_status", true).and()
                    .eq(KEY_BOOKING_ID, _id).query();
            Log.d(TAG, "query = " + queryBuilder.prepareStatementString());
            return queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns every booking whose syncStatus column is false; the user argument is only checked
     * for null. The result is null on a SQL error and an empty list when no row matches.
     */
    public static List<Booking> getBookingsNotSync(User user) {
        if (user == null)
            return null;
        try {

            QueryBuilder<Booking, Integer> queryBuilder = MainApplication.bookingDao.queryBuilder();
            Where<Booking, Integer> where = queryBuilder.where();
            where.eq(KEY_IS_SYNC, false).query();
            Log.d(TAG, "query = " + queryBuilder.prepareStatementString());
            return queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Single-row form: returns the booking with this id if its syncStatus column is false,
     * otherwise null.
     */
    public static Booking getBookingsNotSync(User user, int _id) {
        if (user == null)
            return null;
        try {

            QueryBuilder<Booking, Integer> queryBuilder = MainApplication.bookingDao.queryBuilder();
            Where<Booking, Integer> where = queryBuilder.where();
            where.eq(KEY_IS_SYNC, false).and().eq(KEY_BOOKING_ID, _id).query();
            Log.d(TAG, "query = " + queryBuilder.prepareStatementString());
            return queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Looks the booking up by primary key; a null id or no match gives null, as does a SQL error.
     */
    public static Booking getByID(Integer bookingId) {
        if (bookingId == null)
            return null;
        try {
            return MainApplication.bookingDao.queryBuilder().where()
                    .eq(Booking.KEY_BOOKING_ID, bookingId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes every mapped column of this object, including its in-memory syncStatus, in one update
     * keyed by id. Failures are reported to Crashlytics and not rethrown, and an id with no row
     * changes nothing.
     */
    public void updateStartJob() {
        try {
            MainApplication.bookingDao.update(this);
        } catch (Exception e) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (Exception e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
                e2.printStackTrace();
            }
        }
    }

    /**
     * Pushes this booking's fields, its customer and its services, with their attributes and
     * attribute values, to their existing rows, then marks the row unsynced. Only updates are
     * issued, so rows that do not exist yet stay absent.
     */
    public void updateBooking() {
        try {
            MainApplication.bookingDao.update(this);

            updateCustomer(this);

            Collection<BookingService> bookingServices = this.getBookingService();

            if (bookingServices != null && bookingServices.size() > 0) {
                for (BookingService bookingService : bookingServices) {
                    // Restores the back-reference before the update, so the service row's foreign
                    // column keeps this booking's id.
                    bookingService.setBooking(this);
                    updateServiceDashboard(bookingService);
                }
            }

            // Runs after the full-row update because that update writes the object's own
            // syncStatus, which would otherwise replace the false written here. The field itself
            // keeps its old value, so isSyncStatus() and getIsSyncStatus() can disagree until the
            // object is reloaded.
            UpdateBuilder<Booking, Integer> updateBuilder = MainApplication.bookingDao
                    .updateBuilder();
            try {
                updateBuilder.where().eq(Booking.KEY_BOOKING_ID, this.getId());
                updateBuilder.updateColumnValue(KEY_IS_SYNC, false);
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "Booking id is                 " + this.getId());

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Updates the service row, then its attributes. Each service has its own try, so one failing
     * service does not stop the others.
     */
    private void updateServiceDashboard(BookingService bookingService) {
        try {
            MainApplication.bookingServiceDao.update(bookingService);
            updateServiceAttributeDashboard(bookingService);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Re-points each attribute at the given service before updating it, then updates that
     * attribute's values. The first failing attribute ends the loop for the rest of this service.
     */
    private void updateServiceAttributeDashboard(BookingService bookingService) {
        try {
            Collection<ServiceAttribute> serviceAttributes = bookingService.getServiceAttributes();

            if (serviceAttributes != null && serviceAttributes.size() > 0) {
                for (ServiceAttribute serviceAttribute : serviceAttributes) {
                    serviceAttribute.setBookingService(bookingService);
                    MainApplication.serviceattributeDao.update(serviceAttribute);
                    updateServiceAttributeValueDashboard(bookingService, serviceAttribute);
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each value is re-pointed at its attribute before its update; the first failure ends the
     * loop.
     */
    private void updateServiceAttributeValueDashboard(BookingService bookingService,
                                                      ServiceAttribute serviceAttribute) {
        try {
            Collection<ServiceAttributeValue> serviceAttributeValues = serviceAttribute
                    .getServiceAttributeValues();

            if (serviceAttributeValues != null && serviceAttributeValues.size() > 0) {
                for (ServiceAttributeValue serviceAttributeValue : serviceAttributeValues) {
                    serviceAttributeValue.setService_attribute(serviceAttribute);
                    MainApplication.serviceattributevalueDao.update(serviceAttributeValue);
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Works on the passed booking's customer, which need not be this one's, and ignores a missing
     * customer. Only an existing customer row is updated.
     */
    public void updateCustomer(Booking booking) {

        Customer customer = booking.getCustomer();

        if (customer == null)
            return;
        try {
            MainApplication.customerDao.update(customer);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Removes every table's rows for this booking id, dependents first and the booking row last.
     * save() relies on this to clear old children before writing the new collections, so a child
     * type missing from this list keeps its old rows after save(). An exception escaping any call
     * skips the remaining deletes, including the booking row.
     */
    public static void DeleteBookingByID(final int booking_id) {

        try {

            BookingMultipleDays.delete(booking_id);
            BookingDashboard.delete(booking_id);
            BookingServiceIdsWithClone.delete(booking_id);
            BookingMultipleDaysSubworker.delete(booking_id);

            BookingTimeSuggestions.delete(booking_id);
            BookingJobRequestMultipleDays.delete(booking_id);

            RejectedAnswers.delete(booking_id);

            RejectedVisitAnswers.delete(booking_id);
            RejectedQuestionsComments.delete(booking_id);
            RejectedVisitComments.delete(booking_id);

            BookingService.deleteBookingServices(booking_id);


            Refunds.delete(booking_id);
            Payments.delete(booking_id);
            Complaint.delete(booking_id);
            Invoice.delete(booking_id);
            Estimate.delete(booking_id);
            UpdateBookingAnswer.delete(booking_id);

            BookingAddress.delete(booking_id);

            BookingSelectedProperties.delete(booking_id);
            BookingDifferentTaxRate.delete(booking_id);
            BookingContractorPayment.delete(booking_id);
            ServiceTechnicians.delete(booking_id);

            Booking.delete(booking_id);


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Log.e("doneProcess", "msg error :" + e.getMessage() + " localize msg " + e.getLocalizedMessage());
        }
    }

    /**
     * Deletes the booking row only, leaving dependents to DeleteBookingByID; failures are reported
     * to Crashlytics.
     */
    public static void delete(int bookingId) {

        try {
            DeleteBuilder<Booking, Integer> deleteBuilder = MainApplication.bookingDao
                    .deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Saves each non-null booking as owned by the logged-in user; when no user is logged in, every
     * booking is skipped. A null or empty list does nothing, and an exception escaping save()
     * stops the loop, so the bookings after it are not saved.
     */
    public static void saveBookings(ArrayList<Booking> items) {

        try {
            if (items != null && items.isEmpty() == false) {

                for (Booking booking : items) {

                    if (booking != null) {
                        if (MainApplication.getLoginUser() != null) {
                            booking.setUser(MainApplication.getLoginUser());

                            booking.save();
                        }
                    }

                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Static counterpart that updates only the booking row of the given object. Unlike the
     * instance updateBooking, it leaves the customer and services alone and does not force the
     * sync column to false.
     */
    public static void updateBooking(Booking booking) {
        try {
            MainApplication.bookingDao.update(booking);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored copy of this booking as a whole. Order matters: the old customer, with
     * its contacts and custom fields, and all booking dependents are deleted first; the job times
     * are then normalised; then the booking row and each child are written. Because the deletes
     * run before anything is written, a failure part-way leaves fewer stored children than the
     * object holds in memory.
     */
    public void save() {

        // The customer row is deleted by id together with its contacts and custom fields, and
        // saveCustomer writes it back later in this method from the in-memory object.
        if (getCustomer() != null) {
            CustomerContact.delete(getCustomer().getId());
            CustomerCustomField.deleteCustomerCustomField(getCustomer());
            Customer.delete(getCustomer().getId());
        }

        DeleteBookingByID(this.getId());

        try {
            // Job times survive only when is_visited is exactly 1. For any other value, including
            // 0 and 2, both are cleared before the row is written; writing the same values back in
            // the first branch changes nothing.
            if (getIs_visited() == 1) {
                setJob_start_time(getJob_start_time());
                setJob_finish_time(getJob_finish_time());
            } else {
                setJob_start_time(null);
                setJob_finish_time(null);
            }

            // Status 4 makes job_status_time the start time. Because getJob_status_time fills null
            // with the current time, a missing status time becomes the moment of saving.
            if (getScheduled_visit_job_status() == 4) {
                setJob_start_time(getJob_status_time());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // createOrUpdate keys on the server-assigned id, so after the delete above this
            // inserts a new row. The customer_id, original_estimate_id and original_invoice_id
            // columns take their ids from the objects held in those fields.
            MainApplication.bookingDao.createOrUpdate(this);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Log.e("doneProcess", "msg error :" + e.getMessage() + " localize msg " + e.getLocalizedMessage());
        }

        // Child rows are written after the booking row, each after setBooking(this), so its
        // foreign column holds this booking's id.
        saveCustomer(Booking.this);

        saveEstimate(Booking.this);

        saveInvoice(Booking.this);

        Collection<UpdateBookingAnswer> updateBookingAnswer = this.getUpdateBookingAnswers();

        // Each answer is pointed at this booking and saved with its attachments. Since
        // DeleteBookingByID already removed the old answers, only those in this collection remain.
        if (updateBookingAnswer != null && updateBookingAnswer.size() > 0) {
            for (UpdateBookingAnswer updateBookingAnswers : updateBookingAnswer) {
                updateBookingAnswers.setBooking(this);
                saveUpdateBookingAnswers(updateBookingAnswers);
            }
        }

        Collection<BookingTimeSuggestions> bookingTimeSuggestions = this.getTimeSuggestions();


        // Time suggestions and job-request days are saved through their own static save methods
        // once their booking reference is set.
        if (bookingTimeSuggestions != null && bookingTimeSuggestions.size() > 0) {
            for (BookingTimeSuggestions bookingTimeSuggestion : bookingTimeSuggestions) {
                bookingTimeSuggestion.setBooking(this);

                BookingTimeSuggestions.save(bookingTimeSuggestion);
            }
        }


        Collection<BookingJobRequestMultipleDays> bookingJobRequestMultipleDays = this.getJob_request_multiple_days();


        if (bookingJobRequestMultipleDays != null && bookingJobRequestMultipleDays.size() > 0) {
            for (BookingJobRequestMultipleDays bookingJobRequestMultipleDay : bookingJobRequestMultipleDays) {
                bookingJobRequestMultipleDay.setBooking(this);

                BookingJobRequestMultipleDays.save(bookingJobRequestMultipleDay);
            }
        }
        Collection<BookingSelectedProperties> bookingSelectedProperties = this.getSelectedProperties();

        // Selected properties and different tax rates persist themselves through their own
        // instance save().
        if (bookingSelectedProperties != null && bookingSelectedProperties.size() > 0) {
            for (BookingSelectedProperties bookingSelectedPropertie : bookingSelectedProperties) {
                bookingSelectedPropertie.setBooking(this);
                bookingSelectedPropertie.save();
            }
        }

        Collection<BookingDifferentTaxRate> bookingDifferentTaxRates = this.getDifferent_tax_rate();

        if (bookingDifferentTaxRates != null && bookingDifferentTaxRates.size() > 0) {
            for (BookingDifferentTaxRate bookingDifferentTaxRate : bookingDifferentTaxRates) {
                bookingDifferentTaxRate.setBooking(this);
                bookingDifferentTaxRate.save();
            }
        }


        Collection<RejectedAnswers> rejectedAnswers = this.getRejectedAnswers();

        // Rejected answers get both the foreign reference and the plain booking id before saving.
        if (rejectedAnswers != null && rejectedAnswers.size() > 0) {
            for (RejectedAnswers rejectedAnswer : rejectedAnswers) {
                rejectedAnswer.setBooking(this);
                rejectedAnswer.setBooking_id(this.getId());
                rejectedAnswer.save();

            }
        }
        Collection<RejectedVisitAnswers> rejectedVisitAnswers = this.getRejectedVisitAnswers();

        // Rejected visit answers, rejected question comments and rejected visit comments get only
        // the foreign reference before their own save().
        if (rejectedVisitAnswers != null && rejectedVisitAnswers.size() > 0) {
            for (RejectedVisitAnswers rejectedVisitAnswer : rejectedVisitAnswers) {
                rejectedVisitAnswer.setBooking(this);
                rejectedVisitAnswer.save();

            }
        }
        Collection<RejectedQuestionsComments> rejectedQuestionsComments = this.getRejectedQuestionsComments();

        if (rejectedQuestionsComments != null && rejectedQuestionsComments.size() > 0) {
            for (RejectedQuestionsComments rejectedQuestionsComment : rejectedQuestionsComments) {
                rejectedQuestionsComment.setBooking(this);
                rejectedQuestionsComment.save();

            }
        }
        Collection<RejectedVisitComments> rejectedVisitComments = this.getRejectedVisitComments();

        if (rejectedVisitComments != null && rejectedVisitComments.size() > 0) {
            for (RejectedVisitComments rejectedVisitComment : rejectedVisitComments) {
                rejectedVisitComment.setBooking(this);
                rejectedVisitComment.save();
            }
        }

        Collection<Complaint> complaints = this.getComplaints();

        // Complaints, like rejected answers, carry both the reference and the plain booking id and
        // are written through createOrupdate.
        if (complaints != null && complaints.size() > 0) {
            for (Complaint complaint : complaints) {
                complaint.setBooking(this);
                complaint.setBookingID(this.getId());
                complaint.createOrupdate();
            }
        }

        Collection<BookingAddress> bookingAddresses = this.getAddresses();

        if (bookingAddresses != null && bookingAddresses.size() > 0) {
            for (BookingAddress bookingAddressesArrays : bookingAddresses) {
                bookingAddressesArrays.setBooking(this);
                saveBookingAddress(bookingAddressesArrays);
            }
        }

        // Writes one BookingMultipleDays row and one BookingDashboard row per merged visit.
        saveMergedVisits(this);

        Collection<BookingService> bookingService = this.getBookingService();

        if (bookingService != null && bookingService.size() > 0) {
            for (BookingService bookingServices : bookingService) {
                bookingServices.setBooking(this);

                // For custom services, item_title is copied into service_name before saving, so
                // readers of service_name see the custom title.
                if (bookingServices.isIs_custom()) {
                    bookingServices.setService_name(bookingServices.getItem_title());
                }
                saveBookingService(bookingServices);
            }
        }

        // Alarms are rebuilt only while the "count" value in the "COUNT" preferences is "0", which
        // is also the default when the key is missing. The awaiting-update alarm is added only for
        // a booking whose status is AWAITING UPDATE, in any letter case.
        if (MainApplication.getContext().getSharedPreferences(
                "COUNT", Context.MODE_PRIVATE).getString("count", "0").equalsIgnoreCase("0")) {
            ContractorDashBoardNew.prepareLeaveNowAlarms();
            ContractorDashBoardNew.preparePreviousDayAlarm();

            if (getStatus().equalsIgnoreCase("AWAITING UPDATE"))
                ContractorDashBoardNew.prepareAwaitingUpdateBookingAlarm();
        }
    }

    /**
     * Turns each merged visit into stored rows. The visits are sorted by start date and numbered
     * from 1 in that order. Each is linked back to this booking and saved with its service-clone
     * ids and subworkers, then gets a matching BookingDashboard row carrying the same dates,
     * number, contractor, subworker and visit status.
     */
    private void saveMergedVisits(final Booking booking) {
        List<BookingMultipleDays> bookingMultipleDaysList = new ArrayList<>();
        // Copies into a new list so sorting does not reorder the booking's own collection; a null
        // collection yields an empty list and no rows.
        if (booking.getBookingMultipleDays() != null)
            bookingMultipleDaysList = new ArrayList<>(booking.getBookingMultipleDays());

        try {
            // A visit with a null start date makes compareTo throw. The exception is only printed,
            // and the visits are then numbered in whatever order the list holds.
            Collections.sort(bookingMultipleDaysList, new Comparator<BookingMultipleDays>() {
                @Override
                public int compare(BookingMultipleDays o1, BookingMultipleDays o2) {
                    return o1.getDateStart().compareTo(o2.getDateStart());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bookingMultipleDaysList.size() > 0) {
            int countVisit = 0;

            for (int i = 0; i < bookingMultipleDaysList.size(); i++) {
                BookingMultipleDays bookingMultipleDays = bookingMultipleDaysList.get(i);
                // Visits flagged is_base get a fresh id from the clock. The mask keeps the low 28
                // bits of the millisecond time, so ids fall between 0 and 268435455 and fit in an
                // int without going negative.
                if (bookingMultipleDays.is_base()) {
                    bookingMultipleDays.setId((int) (System.currentTimeMillis() & 0xfffffffL));
                }


                // countVisit is the 1-based position after sorting: the visit with the earliest
                // start gets 1, and the same number goes onto its dashboard row.
                countVisit++;
                bookingMultipleDays.setBooking(booking);
                bookingMultipleDays.setCountVisit(countVisit);

                if (bookingMultipleDays.getScheduled_visit_job_status() == 4)
                    bookingMultipleDays.setJob_start_time(bookingMultipleDays.getJob_status_time());

                // The ids are joined with a comma after each one, including the last, so [12, 15]
                // becomes "12,15,", and a null or empty id list becomes "".
                StringBuilder stringBuilder = new StringBuilder();
                if (bookingMultipleDays.getOriginal_visit_ids() != null && !bookingMultipleDays.getOriginal_visit_ids().isEmpty()) {
                    for (int j = 0; j < bookingMultipleDays.getOriginal_visit_ids().size(); j++) {
                        stringBuilder.append(bookingMultipleDays.getOriginal_visit_ids().get(j));
                        stringBuilder.append(",");
                    }
                }

                bookingMultipleDays.setOriginal_visit_ids_string(stringBuilder.toString());

                if (bookingMultipleDays.getBookingServiceIdsWithClones() != null && !bookingMultipleDays.getBookingServiceIdsWithClones().isEmpty()) {
                    for (BookingServiceIdsWithClone bookingServiceIdsWithClone : bookingMultipleDays.getBookingServiceIdsWithClones()) {
                        bookingServiceIdsWithClone.setBooking(booking);
                        bookingServiceIdsWithClone.setBookingMultipleDays(bookingMultipleDays);
                        BookingServiceIdsWithClone.save(bookingServiceIdsWithClone);
                    }
                }

                if (bookingMultipleDays.getSubworkers() != null && !bookingMultipleDays.getSubworkers().isEmpty()) {
                    for (BookingMultipleDaysSubworker bookingMultipleDaysSubworker : bookingMultipleDays.getSubworkers()) {
                        bookingMultipleDaysSubworker.setBookingMultipleDays(bookingMultipleDays);
                        bookingMultipleDaysSubworker.setBooking(booking);
                        BookingMultipleDaysSubworker.save(bookingMultipleDaysSubworker);
                    }
                }
                // The visit row is written after its clone ids and subworkers have been pointed at
                // it.
                BookingMultipleDays.createOrupdateDate(bookingMultipleDays);

                // A new BookingDashboard is built for every visit on every save, relying on
                // DeleteBookingByID having removed the previous ones by booking id.
                BookingDashboard bookingDashboard = new BookingDashboard();
                bookingDashboard.setBooking(booking);
                bookingDashboard.setEnd_date(bookingMultipleDays.getDateEnd());
                bookingDashboard.setStart_date(bookingMultipleDays.getDateStart());
                bookingDashboard.setCountVisit(countVisit);
                bookingDashboard.setContractor_id(bookingMultipleDays.getContractor_id());
                bookingDashboard.setSubworker_id(bookingMultipleDays.getSubworker_id());
                bookingDashboard.setVisit_status(bookingMultipleDays.getVisit_status());
                bookingDashboard.setBookingMultipleDays(bookingMultipleDays);
                booking.saveDashboardDate(bookingDashboard);
            }
        }
    }

    /**
     * Links the invoice to this booking both by reference and by plain id, writes it, then writes
     * its payments and refunds. A null invoice does nothing.
     */
    private void saveInvoice(Booking booking) {
        Invoice invoice = booking.getInvoices();
        if (invoice == null)
            return;

        invoice.setBooking(booking);
        invoice.setBookingID(booking.getId());
        try {
            MainApplication.invoiceDao.createOrUpdate(invoice);

            // These run inside the same try as the invoice write, so a SQL failure on the invoice
            // skips both child collections.
            savePayments(invoice);
            saveRefunds(invoice);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points each refund at the invoice and creates or updates it; the first SQL failure ends the
     * loop.
     */
    private void saveRefunds(Invoice invoice) {

        Collection<Refunds> refunds = invoice.getRefunds();

        if (refunds != null && refunds.size() > 0) {
            try {

                for (Refunds refund : refunds) {
                    refund.setInvoice(invoice);
                    MainApplication.refundsDao.createOrUpdate(refund);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Points each payment at the invoice before writing it; the first SQL failure stops the
     * remaining payments.
     */
    private void savePayments(Invoice invoice) {

        Collection<Payments> payments = invoice.getPayments();

        if (payments != null && payments.size() > 0) {
            try {
                for (Payments payment : payments) {
                    // A missing or empty payment type is filled from the payment's type id through
                    // PaymentType.getPaymentTypeByID before the row is written.
                    if (payment.getPayment_type() == null || payment.getPayment_type().isEmpty()) {
                        payment.setPayment_type(PaymentType.getPaymentTypeByID(payment.getPayment_type_id()));
                    }
                    payment.setInvoice(invoice);


                    MainApplication.paymentsDao.createOrUpdate(payment);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the customer, its attributes and then its contacts; a SQL failure on the customer row
     * skips the other two steps. A null customer does nothing.
     */
    private void saveCustomer(Booking booking) {
        Customer customer = booking.getCustomer();
        if (customer == null)
            return;
        try {
            MainApplication.customerDao.createOrUpdate(customer);
            customer.saveCustomerAttribute(customer);

            saveCustomerContacts(customer);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each contact is pointed at the customer and created or updated; the first SQL failure ends
     * the loop.
     */
    private void saveCustomerContacts(Customer customer) {

        Collection<CustomerContact> customerContacts = customer.getCustomerContacts();

        if (customerContacts != null && customerContacts.size() > 0) {
            try {
                for (CustomerContact customerContact : customerContacts) {
                    customerContact.setCustomer(customer);
                    MainApplication.customerContactDao.createOrUpdate(customerContact);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the service first, then its attributes with their values, its products and its
     * technicians, each pointed at this service.
     */
    private void saveBookingService(BookingService bookingService) {
        BookingService.save(bookingService);
        saveServiceAttribute(bookingService);
        saveServiceProduct(bookingService);
        saveServiceTechnicians(bookingService);

    }

    /**
     * The answer is written first, then each attachment inside its own try, so one failing
     * attachment does not stop the rest. A failing answer skips all of its attachments.
     */
    private void saveUpdateBookingAnswers(UpdateBookingAnswer updateBookingAnswer) {
        try {
            MainApplication.updateBookingAnswerDao.createOrUpdate(updateBookingAnswer);
            ArrayList<AnswerAttachment> answerAttachments = updateBookingAnswer.getAnswer_attachment();

            if (answerAttachments != null && !answerAttachments.isEmpty())
                for (AnswerAttachment answerAttachment : answerAttachments) {
                    try {
                        MainApplication.answerAttachmentDao.createOrUpdate(answerAttachment);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null view type becomes unknown before the attribute is saved, so saveServiceAttributeValue
     * then stores each value on its own. Values are still saved when the attribute write failed.
     */
    private void saveServiceAttribute(BookingService bookingService) {
        Collection<ServiceAttribute> serviceAttributes = bookingService.getServiceAttributes();

        if (serviceAttributes != null && serviceAttributes.size() > 0) {
            for (ServiceAttribute serviceAttribute : serviceAttributes) {
                serviceAttribute.setBookingService(bookingService);
                try {
                    if (serviceAttribute.getViewTypeContractor() == null) {
                        serviceAttribute.setViewTypeContractor(ContractorAttribute.ViewTypeContractor.unknown);
                    }
                    MainApplication.serviceattributeDao.createOrUpdate(serviceAttribute);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                saveServiceAttributeValue(serviceAttribute);
            }
        }
    }

    private void saveServiceProduct(BookingService bookingService) {

        Collection<BookingServiceProducts> serviceProducts = bookingService.getBookingServiceProducts();

        if (serviceProducts != null && serviceProducts.size() > 0) {
            for (BookingServiceProducts products : serviceProducts) {
                products.setBookingService(bookingService);
                try {
                    MainApplication.bookingServiceProductsDao.createOrUpdate(products);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void saveServiceTechnicians(BookingService bookingService) {

        Collection<ServiceTechnicians> technicians = bookingService.getTechnicians_arr();

        if (technicians != null && technicians.size() > 0) {
            for (ServiceTechnicians serviceTechnician : technicians) {
                serviceTechnician.setBookingService(bookingService);
                serviceTechnician.setBooking(this);
                serviceTechnician.update();
            }
        }

    }

    /**
     * For the set and multiselect view types, only the first value row is stored, and its value
     * becomes a JSON array describing every value of the attribute. With values {_id 3, "a"} and
     * {_id 4, "b"}, the first row's value turns into an array of two objects with ids 3 and 4; the
     * loop breaks after saving it, and the second row is not written. Other types save each value
     * unchanged, and a null collection does nothing.
     */
    private void saveServiceAttributeValue(ServiceAttribute serviceAttribute) {

        Collection<ServiceAttributeValue> serviceAttributeValues = serviceAttribute.getServiceAttributeValues();
        if (serviceAttributeValues == null)
            return;
        JSONArray jsonArr;
        for (ServiceAttributeValue serviceAttributeValue : serviceAttributeValues) {
            serviceAttributeValue.setService_attribute(serviceAttribute);
            jsonArr = new JSONArray();
            if (serviceAttribute.getViewTypeContractor() != null) {
                switch (serviceAttribute.getViewTypeContractor()) {
                    case multiselect:
                    case set:
                        // set and multiselect store all values as one JSON array
                        for (ServiceAttributeValue serviceAttributeValue1 : serviceAttributeValues) {
                            try {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("_id", serviceAttributeValue1.getId());
                                // Concatenating with "" turns a null value into the text "null" in
                                // the JSON.
                                jsonObj.put("value", serviceAttributeValue1.getValue() + "");
                                jsonObj.put("service_attribute_id", serviceAttribute.getId());
                                jsonObj.put("value_id", serviceAttributeValue1.getAttributeValueID());
                                jsonObj.put("cost", serviceAttributeValue1.getCost());
                                jsonArr.put(jsonObj);
                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();

                            }
                        }
                        break;
                    default:
                        break;
                }

                // The array stays empty for every other view type, which leaves the stored value
                // untouched.
                if (jsonArr.length() > 0) {
                    serviceAttributeValue.setValue(jsonArr.toString());
                    Log.i(TAG, "jsonArr" + jsonArr.toString());
                }
            }

            try {
                MainApplication.serviceattributevalueDao.createOrUpdate(serviceAttributeValue);
                // The break sits inside the try, so if saving the combined row throws, the loop
                // moves on to the next value and rebuilds the array for it.
                if (serviceAttribute.getViewTypeContractor() == ContractorAttribute.ViewTypeContractor.set)
                    break;
                if (serviceAttribute.getViewTypeContractor() == ContractorAttribute.ViewTypeContractor.multiselect)
                    break;

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Links the estimate to this booking by reference and by plain id before writing it; a null
     * estimate does nothing.
     */
    private void saveEstimate(Booking booking) {

        Estimate estimate = booking.getEstimates();


        if (estimate == null)
            return;

        estimate.setBooking(booking);
        estimate.setBookingID(booking.getId());
        try {
            MainApplication.estimateDao.createOrUpdate(estimate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the dashboard's booking id with this booking's id before writing;
     * saveMergedVisits calls it on the same booking it passes in.
     */
    public void saveDashboardDate(BookingDashboard bookingDashboard) {
        try {
            bookingDashboard.setBooking_id(this.getId());
            MainApplication.bookingDashboardDao.createOrUpdate(bookingDashboard);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveBookingAddress(BookingAddress bookingAddress) {

        try {
            MainApplication.bookingAddressDao.createOrUpdate(bookingAddress);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the sync column for one booking without loading it; the in-memory field of any loaded
     * copy is unchanged.
     */
    public static void setIsSyncByBookingID(int bookingId, boolean isSync) {
        UpdateBuilder<Booking, Integer> updateBuilder = MainApplication.bookingDao
                .updateBuilder();
        try {
            updateBuilder.where().eq(KEY_BOOKING_ID, bookingId);

            updateBuilder.updateColumnValue(KEY_IS_SYNC, isSync);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static list, cleared at the start of every call, so a list returned
     * earlier changes when the method runs again. If any customer's name or business name contains
     * the text, bookings of matching customers come first, followed by bookings whose number,
     * address, description, status or street address contain it; otherwise only the second search
     * runs. Duplicates are dropped by id. A null user or a SQL error gives null.
     */
    public static List<Booking> getBookingsByQuickSearch(User user, String searchString) {
        if (user == null)
            return null;
        try {
            quickSearchBookingsList.clear();


            QueryBuilder<Customer, Integer> customerQB = MainApplication.customerDao.queryBuilder();
            Where<Customer, Integer> whereCustomer = customerQB.where();
            // SQLite's LIKE is case-insensitive for ASCII letters, so "smith" matches "Smith". The
            // customer list itself is used only to pick the branch.
            List<Customer> customerList = whereCustomer.like("name", "%" + searchString + "%")
                    .or().like("business_name", "%" + searchString + "%").query();


            if (customerList != null && customerList.size() >= 1) {
                QueryBuilder<Booking, Integer> queryBuilder1 = MainApplication.bookingDao
                        .queryBuilder();

                // Joining on the customer builder limits the booking query to rows whose customer
                // satisfies that builder's name or business-name condition.
                queryBuilder1.join(customerQB);
                String mString1 = queryBuilder1.prepareStatementString();
                List<Booking> newBookingList
                        = queryBuilder1.query();

                quickSearchBookingsList.addAll(newBookingList);

                Log.d(TAG, "1query = " + mString1 + "newBookingList size is       " + newBookingList.size());

                QueryBuilder<Booking, Integer> queryBuilder2 = MainApplication.bookingDao
                        .queryBuilder();
                // The five LIKE conditions are joined with or, so a match in any one column is
                // enough.
                queryBuilder2.where().like(Booking.KEY_BOOKING_NUM, "%" + searchString + "%")
                        .or()
                        .like(Booking.KEY_BOOKING_ADDRESS, "%" + searchString + "%")
                        .or()
                        .like(Booking.KEY_DESCRIPTION,
                                "%" + searchString + "%").or()
                        .like(Booking.KEY_STATUS,
                                "%" + searchString + "%").or()
                        .like(Booking.KEY_STREET_ADDRESS,
                                "%" + searchString + "%");
                String mString2 = queryBuilder2.prepareStatementString();
                List<Booking> newBookingList2
                        = queryBuilder2.query();
                quickSearchBookingsList.addAll(newBookingList2);
                Log.d(TAG, "1query = " + mString2 + "newBookingList is     " + newBookingList2.size()
                        + "\n quickSearchBookingsList size is       " + quickSearchBookingsList.size());
            } else {
                QueryBuilder<Booking, Integer> queryBuilder2 = MainApplication.bookingDao
                        .queryBuilder();
                queryBuilder2.where().like(Booking.KEY_BOOKING_NUM, "%" + searchString + "%")
                        .or()
                        .like(Booking.KEY_BOOKING_ADDRESS, "%" + searchString + "%")
                        .or()
                        .like(Booking.KEY_DESCRIPTION,
                                "%" + searchString + "%").or()
                        .like(Booking.KEY_STATUS,
                                "%" + searchString + "%").or()
                        .like(Booking.KEY_STREET_ADDRESS,
                                "%" + searchString + "%");
                String mString2 = queryBuilder2.prepareStatementString();
                List<Booking> newBookingList2
                        = queryBuilder2.query();
                quickSearchBookingsList.addAll(newBookingList2);
                Log.d(TAG, "2query = " + mString2 + "quickSearchBookingsList size is       " + quickSearchBookingsList.size());
            }

            // The same list object is returned on every call, with duplicates already removed by
            // the overridden addAll.
            return quickSearchBookingsList;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the id argument, not this booking's id, and writes 1 or 0 into is_change with raw SQL
     * run through queryRaw. A null isTrue throws NullPointerException on unboxing, outside the
     * SQLException catch.
     */
    public void setisChangeValue(int id, Boolean isTrue) {

        try {

            int value = isTrue ? 1 : 0;
            String sql = "update booking set " + KEY_IS_CHANGE + " =  " + value + " where "
                    + KEY_BOOKING_ID + " = " + id;
            MainApplication.bookingDao.queryRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same number to booking_duration and travel_time: a time of 45.5 puts "45.5" into
     * the SQL text for both columns.
     */
    public static void updateRealTravelTime(int id, double time) {
        try {
            String sql = "update booking set booking_duration = " + time + " , " + KEY_REAL_TRAVEL_TIME + " = " + time + " where "
                    + KEY_BOOKING_ID + " = " + id;
            MainApplication.bookingDao.queryRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for "1" and false for "0"; any other text, and any SQL error, falls through to
     * true. A missing row or a NULL column value throws from get(0) or equals, outside the catch.
     */
    public static boolean getHasPhotoById(int bookingId) {
        try {
            String sql = "select " + KEY_HAS_PHOTOS + " from booking where " + KEY_BOOKING_ID + " = " + bookingId;
            GenericRawResults<String[]> stringsBookings = MainApplication.bookingDao.queryRaw(sql);

            String value = stringsBookings.getResults().get(0)[0];
            Log.i(TAG, "KEY_HAS_PHOTOS value " + value);
            if (value.equals("1"))
                return true;
            if (value.equals("0"))
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The boolean is spliced into the SQL as the word true or false.
     */
    public static void updateHasPhoto(int Id, boolean hasPhotos) {
        try {
            String sql = "update booking set " + KEY_HAS_PHOTOS + " = " + hasPhotos + " where "
                    + KEY_BOOKING_ID + " = " + Id;
            MainApplication.bookingDao.queryRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one booking has this id as its parent_id; a SQL error also gives true.
     */
    public static boolean isHaveRepeatedBookings(int id) {
        try {
            return !MainApplication.bookingDao.queryBuilder().where().eq("parent_id", id).query().isEmpty();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the bookings whose parent_id equals the given id: null on a SQL error, and possibly
     * an empty list.
     */
    public static List<Booking> getRepeatedBookings(int id) {
        List<Booking> list = null;
        try {
            list = MainApplication.bookingDao.queryBuilder().where().eq("parent_id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches on the customer_id foreign column: null on a SQL error, otherwise a possibly empty
     * list.
     */
    public static List<Booking> getBookingsByCustomerId(int id) {
        List<Booking> list = null;
        try {
            list = MainApplication.bookingDao.queryBuilder().where()
                    .eq("customer_id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the column, not the field: "1" gives true, while "0", any other value and a SQL error
     * give false. Use this rather than isSyncStatus() after updateBooking or setIsSyncByBookingID,
     * which change only the column.
     */
    public boolean getIsSyncStatus() {
        try {

            String sql = "select " + KEY_IS_SYNC + " from booking where " + KEY_BOOKING_ID + " = " + getId();
            GenericRawResults<String[]> stringsBookings = MainApplication.bookingDao.queryRaw(sql);

            String value = stringsBookings.getResults().get(0)[0];
            Log.i(TAG, "is sync value                 " + value);
            if (value.equals("1"))
                return true;
            if (value.equals("0"))
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the _id, invoice_number and invoice_type of the first invoice row for this booking,
     * in that order, as strings. With no invoice, get(0) throws; the exception is recorded in
     * Crashlytics and null is returned.
     */
    public String[] getInvoice_num() {
        String[] value = null;
        try {

            String sql = "select _id,invoice_number,invoice_type from invoice where booking_id = " + getId();
            GenericRawResults<String[]> stringsBookings = MainApplication.invoiceDao.queryRaw(sql);
            value = stringsBookings.getResults().get(0);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Selects bookings whose is_change and job_request are false and whose convert_status is not
     * estimate, and which have at least one pending visit for the logged-in contractor starting
     * today or later. Returns null when no one is logged in or on a SQL error.
     */
    public static List<Booking> getAcceptDeclineBookings() {
        List<Booking> result = null;
        try {
            User user = MainApplication.getLoginUser();
            if (user == null)
                return null;
            // Midnight of the current day in the device time zone, so visits earlier today still
            // qualify.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            QueryBuilder<Booking, Integer> queryBuilder = MainApplication.bookingDao.queryBuilder();
            Where<Booking, Integer> whereB = queryBuilder.where();
            // Both eq false and ne estimate drop rows where the column is NULL, because SQL
            // comparisons with NULL are not true.
            whereB.eq(Booking.KEY_IS_CHANGE, false).and().eq(Booking.KEY_JOB_REQUEST, false).and().ne(Booking.KEY_CONVERT_STATUS, Booking.ConvertStatus.estimate);

            QueryBuilder<BookingMultipleDays, Integer> queryBuilderBMD
                    = MainApplication.bookingMultipleDaysDao.queryBuilder();

            Where<BookingMultipleDays, Integer> whereBMD = queryBuilderBMD.where();
            // These conditions apply to the BookingMultipleDays table: visit_status "pending",
            // contractor_id equal to the logged-in user's id, and its own booking_start at or
            // after midnight.
            whereBMD.eq("visit_status", "pending").and().eq("contractor_id", MainApplication.getLoginUser().getUser_id()).and().ge(Booking.KEY_BOOKING_START, calendar.getTime());

            // The join yields one row per matching visit, and distinct collapses them, so a
            // booking with three pending visits appears once.
            queryBuilder.join(queryBuilderBMD);
            queryBuilder.distinct();

            Log.d(TAG, "query = " + queryBuilder.prepareStatementString());
            result = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chooses where the count comes from. Since && binds tighter than ||, the server-side
     * BookingStatusCount is used either when the call is not from the dashboard, the last_request
     * preference is false and the device is connected, or always for "countNewRequests". Otherwise
     * "Rejected" and "AWaiting Approval", in any case, use dashboard counts, and any other status
     * counts local rows. Errors give "0".
     */
    public static String getTotalStatus(String status, boolean isFromDashboard) {
        try {
            boolean last_request = MainApplication.getContext().getSharedPreferences(
                    "COUNT", Context.MODE_PRIVATE).getBoolean("last_request",
                    false);
            if ((!isFromDashboard && !last_request) && MainApplication.isConnected || status.equalsIgnoreCase("countNewRequests")) {
                return BookingStatusCount.getCountByStatus(status);
            }
            if (status.equalsIgnoreCase("Rejected")) {
                return String.valueOf(BookingDashboard.getBookingsDateByBookingAcceptStatusCount(MainApplication.getLoginUser(), "declined"));
            }
            if (status.equalsIgnoreCase("AWaiting Approval")) {
                return String.valueOf(BookingDashboard.getBookingsByWaitingApproveCount(MainApplication.getLoginUser()));
            }

            // The status is bound as a parameter and compared with COLLATE NOCASE, so "completed"
            // also counts rows stored as "COMPLETED". An empty result gives "0".
            String sql = "select COUNT(*) from booking where " + Booking.KEY_STATUS + " = ?"
                    + " COLLATE NOCASE";
            List<String[]> b = MainApplication.bookingDao.queryRaw(sql, status).getResults();
            if (b != null && b.isEmpty() == false) {
                return b.get(0)[0];
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Returns bookings that started before now, are not job requests and whose status equals
     * "AWAITING UPDATE", or null on a SQL error. SQLite's default equality is case-sensitive,
     * unlike the NOCASE count in getTotalStatus.
     */
    public static List<Booking> getBookingsAwaitingUpdate() {
        try {
            Calendar calendar = Calendar.getInstance();
            QueryBuilder<Booking, Integer> queryBuilder = MainApplication.bookingDao
                    .queryBuilder();
            Where<Booking, Integer> where = queryBuilder.where();
            where.isNotNull(KEY_BOOKING_START);
            where.and().lt(KEY_BOOKING_START, calendar.getTime());
            where.and().eq(KEY_JOB_REQUEST, false);
            where.and().eq(KEY_STATUS, "AWAITING UPDATE");
            where.query();
            // false means descending, so the most recent start comes first.
            queryBuilder.orderBy(Booking.KEY_BOOKING_START, false);
            List<Booking> b = queryBuilder.query();
            return b;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every BookingDashboard row, with no filter or orderBy added here; null on a SQL
     * error.
     */
    public static List<BookingDashboard> getBookingsByUserOrderByTime() {
        try {
            QueryBuilder<BookingDashboard, Integer> queryBuilder = MainApplication.bookingDashboardDao
                    .queryBuilder();
            return queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static form of the rejected-answer step in save(), for writing those rows without rewriting
     * the whole booking.
     */
    public static void saveRejectedQuestion(final Booking booking) {
        try {
            Collection<RejectedAnswers> rejectedAnswers = booking.getRejectedAnswers();

            if (rejectedAnswers != null && rejectedAnswers.size() > 0) {
                for (RejectedAnswers rejectedAnswer : rejectedAnswers) {
                    rejectedAnswer.setBooking(booking);
                    rejectedAnswer.setBooking_id(booking.getId());
                    rejectedAnswer.save();

                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Equality by id alone, so two objects for the same booking are equal even if their fields
     * differ; the quick-search list relies on this to drop duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Booking) {
            Booking b = (Booking) o;
            if (this.getId() == b.getId())
                return true;
        }
        return false;
    }

    /**
     * Writes both the status and its time in one update by id, using literal column names.
     */
    public static void updateTodayScheduledVisitJobStatus(int status, int bookingId, Date date) {
        try {
            UpdateBuilder<Booking, Integer> updateBuilder = MainApplication.bookingDao.updateBuilder();
            updateBuilder.updateColumnValue("scheduled_visit_job_status", status);
            updateBuilder.updateColumnValue("job_status_time", date);
            updateBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Patches only the estimate_time_to_arrive column of one booking, without loading it.
     */
    public static void updateTodayScheduledVisitEstimateTimeArrival(int bookingId, String estimate_time_to_arrive) {
        try {
            UpdateBuilder<Booking, Integer> updateBuilder = MainApplication.bookingDao.updateBuilder();
            updateBuilder.updateColumnValue(KEY_ESTIMATE_TIME_TO_ARRIVE, estimate_time_to_arrive);
            updateBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Patches only contractor_share for one booking; the in-memory mContractor_share of any loaded
     * copy is unchanged.
     */
    public static void updateBookingContractorShare(int bookingId, double contractor_share) {
        try {
            UpdateBuilder<Booking, Integer> updateBuilder = MainApplication.bookingDao.updateBuilder();

            updateBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            updateBuilder.updateColumnValue(KEY_CONTRACTOR_SHARE, contractor_share);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the quote, switches to the call-out fee for the failed status or the
     * cancellation fee for the cancelled status (both compared case-insensitively with string
     * resources), then subtracts the paid amount. A quote of 200 with 50 paid gives 150; a failed
     * booking with a call-out fee of 80 and 100 paid gives -20.
     */
    public static double getBalanceDue(Booking booking) {

        double balanceDue = booking.getQoute();
        if (booking.getStatus().equalsIgnoreCase(MainApplication.getContext().getString(R.string.booking_stauts_captial_letters_failed)))
            balanceDue = booking.getCall_out_fee();
        else if (booking.getStatus().equalsIgnoreCase(MainApplication.getContext().getString(R.string.booking_stauts_captial_letters_cancelled)))
            balanceDue = booking.getCancellation_fee();
        return balanceDue - booking.getPaid_amount();
    }

    /**
     * 0, since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in Booking(Parcel); adding, removing or moving a
     * field means changing both together. Null dates and null enums are written as -1, and null
     * child collections as empty lists.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(this.id);
        parcel.writeString(this.booking_num);
        parcel.writeValue(this.is_change);
        parcel.writeDouble(this.call_out_fee);
        parcel.writeDouble(this.cancellation_fee);
        parcel.writeLong(this.booking_start != null ? this.booking_start.getTime() : -1);
        parcel.writeLong(this.booking_end != null ? this.booking_end.getTime() : -1);
        parcel.writeString(this.timezone);
        parcel.writeString(this.property_type);
        parcel.writeFloat(this.paid_amount);
        parcel.writeString(this.description);
        // Enums travel as ordinals, with -1 for null.
        parcel.writeInt(this.accept_status == null ? -1 : this.accept_status.ordinal());
        parcel.writeString(this.booking_address);
        parcel.writeString(this.po_box);
        parcel.writeLong(this.created != null ? this.created.getTime() : -1);
        parcel.writeString(this.why);
        parcel.writeString(this.postcode);
        parcel.writeString(this.state);
        parcel.writeString(this.street_address);
        parcel.writeString(this.street_number);
        parcel.writeString(this.suburb);
        parcel.writeString(this.unit_lot_number);
        parcel.writeInt(this.convert_status == null ? -1 : this.convert_status.ordinal());
        parcel.writeFloat(this.qoute);
        parcel.writeFloat(this.sub_total);
        parcel.writeDouble(this.total_discount);
        parcel.writeDouble(this.booking_distance);
        parcel.writeFloat(this.gst);
        // Estimate, invoice, customer and, further down, user go through Java serialization, so
        // those classes must stay Serializable.
        parcel.writeSerializable(estimates);
        parcel.writeSerializable(invoices);
        parcel.writeSerializable(customer);
        parcel.writeString(this.status);
        parcel.writeString(this.onsite_client_name);
        parcel.writeLong(this.job_start_time != null ? this.job_start_time.getTime() : -1);
        parcel.writeLong(this.job_finish_time != null ? this.job_finish_time.getTime() : -1);
        parcel.writeValue(this.is_all_day);
        parcel.writeString(this.job_extra_comments);
        parcel.writeByte((byte) (this.syncStatus ? 1 : 0));
        // Null coordinates are written as 0.0, so the copy's getter gives the same 0.0, but its
        // field is no longer null.
        parcel.writeDouble(this.lat != null ? this.lat : 0.0);
        parcel.writeDouble(this.lon != null ? this.lon : 0.0);
        parcel.writeFloat(this.refund);
        parcel.writeInt(this.is_visited);
        parcel.writeInt(this.clone);
        parcel.writeInt(this.business_address);
        parcel.writeInt(this.business_type == null ? -1 : business_type.ordinal());
        // Each child collection is copied into a plain list first; copying a lazy ORMLite
        // collection reads its rows from the database at this point.
        List<BookingMultipleDays> bookingMultipleDays = new ArrayList<>();
        if (this.bookingMultipleDays != null)
            bookingMultipleDays.addAll(this.bookingMultipleDays);
        parcel.writeList(bookingMultipleDays);
        List<BookingService> bookingServices = new ArrayList<>();
        if (this.bookingService != null)
            bookingServices.addAll(this.bookingService);
        parcel.writeList(bookingServices);
        List<BookingAddress> bookingAddresses = new ArrayList<>();
        if (this.addresses != null)
            bookingAddresses.addAll(this.addresses);
        parcel.writeList(bookingAddresses);
        List<BookingSelectedProperties> bookingSelectedProperties = new ArrayList<>();
        if (this.bookingSelectedProperties != null)
            bookingSelectedProperties.addAll(this.bookingSelectedProperties);
        parcel.writeList(bookingSelectedProperties);
        List<Complaint> complaints = new ArrayList<>();
        if (this.complaints != null)
            complaints.addAll(this.complaints);
        parcel.writeList(complaints);
        List<RejectedAnswers> rejectedAnswers = new ArrayList<>();
        if (this.rejectedAnswers != null)
            rejectedAnswers.addAll(this.rejectedAnswers);
        parcel.writeList(rejectedAnswers);
        List<UpdateBookingAnswer> updateBookingAnswers = new ArrayList<>();
        if (this.updateBookingAnswer != null)
            updateBookingAnswers.addAll(this.updateBookingAnswer);
        parcel.writeList(updateBookingAnswers);
        List<BookingTimeSuggestions> bookingTimeSuggestions = new ArrayList<>();
        if (this.bookingTimeSuggestions != null)
            bookingTimeSuggestions.addAll(this.bookingTimeSuggestions);
        parcel.writeList(bookingTimeSuggestions);
        List<RejectedVisitAnswers> rejectedVisitAnswers = new ArrayList<>();
        if (this.rejectedVisitAnswers != null)
            rejectedVisitAnswers.addAll(this.rejectedVisitAnswers);
        parcel.writeList(rejectedVisitAnswers);
        List<RejectedQuestionsComments> rejectedQuestionsComments = new ArrayList<>();
        if (this.rejectedQuestionsComments != null)
            rejectedQuestionsComments.addAll(this.rejectedQuestionsComments);
        parcel.writeList(rejectedQuestionsComments);
        List<RejectedVisitComments> rejectedVisitComments = new ArrayList<>();
        if (this.rejectedVisitComments != null)
            rejectedVisitComments.addAll(this.rejectedVisitComments);
        parcel.writeList(rejectedVisitComments);
        List<BookingJobRequestMultipleDays> bookingJobRequestMultipleDays = new ArrayList<>();
        if (this.job_request_multiple_days != null)
            bookingJobRequestMultipleDays.addAll(this.job_request_multiple_days);
        parcel.writeList(bookingJobRequestMultipleDays);
        parcel.writeLong(this.last_approval_time != null ? this.last_approval_time.getTime() : -1);
        parcel.writeFloat(this.booking_rate);
        parcel.writeByte((byte) (this.is_editable ? 1 : 0));
        parcel.writeInt(this.scheduled_visit_job_status);
        parcel.writeLong(this.job_status_time != null ? this.job_status_time.getTime() : -1);
        parcel.writeInt(this.free_parking);
        parcel.writeDouble(this.referral_code_discount);
        parcel.writeDouble(this.first_time_offer);
        parcel.writeDouble(this.mContractor_share);
        parcel.writeString(this.referral_code);
        parcel.writeByte((byte) (this.consider_booking_min_price ? 1 : 0));
        parcel.writeDouble(this.booking_min_price);
        parcel.writeDouble(this.total_tip_amount);
        parcel.writeDouble(this.total_surcharge_amount);
        parcel.writeDouble(this.total_surcharge_percentage);
        parcel.writeValue(this.vat_percentage);
        parcel.writeInt(this.business_profile_id);
        parcel.writeString(this.estimate_time_to_arrive);
        parcel.writeString(this.estimate_time_to_finish);
        parcel.writeSerializable(user);
        parcel.writeValue(this.expiry);
        parcel.writeValue(this.parent_id);
        parcel.writeDouble(this.total_tip_refund);
        parcel.writeInt(this.status_id);
    }

    /**
     * Stored in the database by constant name and in the Parcel by ordinal, so constants must be
     * neither renamed nor reordered without handling both. Gson also matches JSON text to constant
     * names.
     */
    public enum AcceptStatus implements Serializable {
        accepted, rejected, unknown
    }

    public enum ConvertStatus implements Serializable {
        booking, invoice, estimate
    }

    public enum BusinessType implements Serializable {
        fixed, mobile, virtual, all;
    }

    /**
     * Android needs this static CREATOR to rebuild a Booking from a Parcel, for example from
     * Intent extras; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Field initialisers still run first, so
     * lastUpdated is the time of unparcelling and change_status is false, while -1 sentinels turn
     * back into null dates and enums.
     */
    protected Booking(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        booking_num = in.readString();
        is_change = (Boolean) in.readValue(Boolean.class.getClassLoader());
        call_out_fee = in.readDouble();
        cancellation_fee = in.readDouble();
        long tmpBooking_start = in.readLong();
        booking_start = tmpBooking_start == -1 ? null : new Date(tmpBooking_start);
        long tmpBooking_end = in.readLong();
        booking_end = tmpBooking_end == -1 ? null : new Date(tmpBooking_end);
        timezone = in.readString();
        property_type = in.readString();
        paid_amount = in.readFloat();
        description = in.readString();
        int accept_status_ordinal = in.readInt();
        accept_status = accept_status_ordinal == -1 ? null : AcceptStatus.values()[accept_status_ordinal];
        booking_address = in.readString();
        po_box = in.readString();
        long tmpCreated = in.readLong();
        created = tmpCreated == -1 ? null : new Date(tmpCreated);
        why = in.readString();
        postcode = in.readString();
        state = in.readString();
        street_address = in.readString();
        street_number = in.readString();
        suburb = in.readString();
        unit_lot_number = in.readString();
        int convert_status_ordinal = in.readInt();
        convert_status = convert_status_ordinal == -1 ? null : ConvertStatus.values()[convert_status_ordinal];
        qoute = in.readFloat();
        sub_total = in.readFloat();
        total_discount = in.readDouble();
        booking_distance = in.readDouble();
        gst = in.readFloat();
        estimates = (Estimate) in.readSerializable();
        invoices = (Invoice) in.readSerializable();
        customer = (Customer) in.readSerializable();
        status = in.readString();
        onsite_client_name = in.readString();
        long tmpJob_start_time = in.readLong();
        job_start_time = tmpJob_start_time == -1 ? null : new Date(tmpJob_start_time);
        long tmpJob_finish_time = in.readLong();
        job_finish_time = tmpJob_finish_time == -1 ? null : new Date(tmpJob_finish_time);
        is_all_day = (Boolean) in.readValue(Boolean.class.getClassLoader());
        job_extra_comments = in.readString();
        syncStatus = in.readByte() != 0;
        // Read back as doubles and boxed, so lat and lon are never null after unparcelling.
        lat = in.readDouble();
        lon = in.readDouble();
        refund = in.readFloat();
        is_visited = in.readInt();
        clone = in.readInt();
        business_address = in.readInt();
        int _business_type = in.readInt();
        business_type = _business_type == -1 ? null : BusinessType.values()[_business_type];
        // readList needs the element class's loader to rebuild each item. The resulting plain
        // ArrayLists are never null, even when the original collections were null.
        List<BookingMultipleDays> bookingMultipleDays = new ArrayList<>();
        in.readList(bookingMultipleDays, BookingMultipleDays.class.getClassLoader());
        this.bookingMultipleDays = bookingMultipleDays;
        List<BookingService> bookingServices = new ArrayList<>();
        in.readList(bookingServices, BookingService.class.getClassLoader());
        bookingService = bookingServices;
        List<BookingAddress> bookingAddresses = new ArrayList<>();
        in.readList(bookingAddresses, BookingAddress.class.getClassLoader());
        addresses = bookingAddresses;
        List<BookingSelectedProperties> bookingSelectedProperties = new ArrayList<>();
        in.readList(bookingSelectedProperties, BookingSelectedProperties.class.getClassLoader());
        this.bookingSelectedProperties = bookingSelectedProperties;
        List<Complaint> complaints = new ArrayList<>();
        in.readList(complaints, Complaint.class.getClassLoader());
        this.complaints = complaints;
        List<RejectedAnswers> rejectedAnswers = new ArrayList<>();
        in.readList(rejectedAnswers, RejectedAnswers.class.getClassLoader());
        this.rejectedAnswers = rejectedAnswers;
        List<UpdateBookingAnswer> updateBookingAnswers = new ArrayList<>();
        in.readList(updateBookingAnswers, UpdateBookingAnswer.class.getClassLoader());
        updateBookingAnswer = updateBookingAnswers;
        List<BookingTimeSuggestions> bookingTimeSuggestions = new ArrayList<>();
        in.readList(bookingTimeSuggestions, BookingTimeSuggestions.class.getClassLoader());
        this.bookingTimeSuggestions = bookingTimeSuggestions;
        List<RejectedVisitAnswers> rejectedVisitAnswers = new ArrayList<>();
        in.readList(rejectedVisitAnswers, RejectedVisitAnswers.class.getClassLoader());
        this.rejectedVisitAnswers = rejectedVisitAnswers;
        List<RejectedQuestionsComments> rejectedQuestionsComments = new ArrayList<>();
        in.readList(rejectedQuestionsComments, RejectedQuestionsComments.class.getClassLoader());
        this.rejectedQuestionsComments = rejectedQuestionsComments;
        List<RejectedVisitComments> rejectedVisitComments = new ArrayList<>();
        in.readList(rejectedVisitComments, RejectedVisitComments.class.getClassLoader());
        this.rejectedVisitComments = rejectedVisitComments;
        List<BookingJobRequestMultipleDays> bookingJobRequestMultipleDays = new ArrayList<>();
        in.readList(bookingJobRequestMultipleDays, BookingJobRequestMultipleDays.class.getClassLoader());
        job_request_multiple_days = bookingJobRequestMultipleDays;

        long tmpLast_approval_time = in.readLong();
        last_approval_time = tmpLast_approval_time == -1 ? null : new Date(tmpLast_approval_time);
        booking_rate = in.readFloat();
        is_editable = in.readByte() != 0;
        scheduled_visit_job_status = in.readInt();
        long tmpJob_status_time = in.readLong();
        job_status_time = tmpJob_status_time == -1 ? null : new Date(tmpJob_status_time);
        free_parking = in.readInt();
        referral_code_discount = in.readDouble();
        first_time_offer = in.readDouble();
        mContractor_share = in.readDouble();
        referral_code = in.readString();
        consider_booking_min_price = in.readByte() != 0;
        booking_min_price = in.readDouble();
        total_tip_amount = in.readDouble();
        total_surcharge_amount = in.readDouble();
        total_surcharge_percentage = in.readDouble();
        vat_percentage = (Float) in.readValue(Float.class.getClassLoader());
        business_profile_id = in.readInt();
        estimate_time_to_arrive = in.readString();
        estimate_time_to_finish = in.readString();
        user = (User) in.readSerializable();
        expiry = (Integer) in.readValue(Integer.class.getClassLoader());
        parent_id = (Integer) in.readValue(Integer.class.getClassLoader());
        total_tip_refund = in.readDouble();
        status_id = in.readInt();
    }

}
