/*
 * Sets up process-wide state at start-up: onCreate captures the application context and the device
 * time zone, records whether the device is online, opens the ORMLite database and fills one static
 * DAO per table, then configures Amplify. The helper, DAOs, HTTP client and Gson are public
 * statics shared across the process, and each DAO stays null until openDatabase has run. Session
 * state also lives here: the logged-in user, which the Maps key lookup and the call-token fetch
 * read before falling back to the CUSTOMER_SETTING preferences, and the default time zone, which
 * setDefaultTimeZoneFromUser changes and setDateFormat then applies to the shared formats.
 */
package au.jallemex.app.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.Utils.ConnectionDetector;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.DatabaseHelper;
import au.jallemex.app.db.table.AllNotification;
import au.jallemex.app.db.table.AllPropertyType;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.BookingContractorPayment;
import au.jallemex.app.db.table.BookingDashboard;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingJobRequestMultipleDays;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingMultipleDaysSubworker;
import au.jallemex.app.db.table.BookingSelectedProperties;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.BookingServiceIdsWithClone;
import au.jallemex.app.db.table.BookingServiceProducts;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.BookingStatusCount;
import au.jallemex.app.db.table.BookingTimeSuggestions;
import au.jallemex.app.db.table.BookingTodayScheduledVisitJobStatus;
import au.jallemex.app.db.table.BusinessAddress;
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.db.table.ComplaintType;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.ContractorServicesCategories;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.db.table.CustomerCustomFieldValues;
import au.jallemex.app.db.table.Estimate;
import au.jallemex.app.db.table.ImageOffline;
import au.jallemex.app.db.table.ImageTag;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.PaymentType;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.app.db.table.RejectQuestions;
import au.jallemex.app.db.table.RejectedAnswers;
import au.jallemex.app.db.table.RejectedQuestionsComments;
import au.jallemex.app.db.table.RejectedVisitAnswers;
import au.jallemex.app.db.table.RejectedVisitComments;
import au.jallemex.app.db.table.ServiceAttribute;
import au.jallemex.app.db.table.ServiceAttributeValue;
import au.jallemex.app.db.table.ServiceAvailabilityItem;
import au.jallemex.app.db.table.ServiceTechnicians;
import au.jallemex.app.db.table.ServicesProducts;
import au.jallemex.app.db.table.ServicesTaxRate;
import au.jallemex.app.db.table.Setting;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingOptions;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.db.table.UploadedImage;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.db.CustomerPlaceHistory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.amplifyframework.core.Amplify;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The Application: opens the database and holds its DAOs, the HTTP client, the Gson instance, the
 * logged-in user and the activity last shown (screens set sLastActivity in onResume so that
 * background work can reach the UI).
 */
public class MainApplication extends Application {
    /**
     * Set once in onCreate from getApplicationContext, so it outlives any activity; it is null
     * before onCreate, which is why getGoogleMapsAPIKey and the token fetch check it.
     */
    public static Context sContext;
    public static AppCompatActivity sLastActivity;
    /**
     * One client for the whole process, so its connection pool and dispatcher are shared; a
     * connect may take 30 seconds and each read 60 seconds before it fails.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    public static Gson gson = new GsonBuilder().create();
    /**
     * Starts true and is set once from ConnectionDetector.isOnline in onCreate; nothing in this
     * class refreshes it afterwards.
     */
    public static boolean isConnected = true;
    /**
     * Captured in onCreate before any user zone is applied through setDefaultTimeZoneFromUser, so
     * it keeps the device's own zone after the default changes.
     */
    public static TimeZone deviceTimeZone;
    /**
     * Null until setLoginUser runs. getGoogleMapsAPIKey and the token fetch treat null as no field
     * worker logged in and fall back to the stored customer.
     */
    private static User loginUser;
    /** The access token for receiving calls, kept while the app runs. */
    public static String twilioAccessToken;

    /**
     * Replaced on every openDatabase call; each DAO below comes from whichever helper was current
     * at that call.
     */
    public static DatabaseHelper helper;
    /**
     * Each DAO maps one table class with Integer ids and stays null until openDatabase assigns it.
     */
    public static Dao<AllNotification, Integer> allNotificationDao;
    public static Dao<AllPropertyType, Integer> allPropertyTypeDao;
    public static Dao<AllowedBookingStatus, Integer> allowedBookingStatusDao;
    public static Dao<AnswerAttachment, Integer> answerAttachmentDao;
    public static Dao<Booking, Integer> bookingDao;
    public static Dao<BookingAddress, Integer> bookingAddressDao;
    public static Dao<BookingAttendancee, Integer> bookingAttendanceeDao;
    public static Dao<BookingContractorPayment, Integer> bookingContractorPaymentDao;
    public static Dao<BookingDashboard, Integer> bookingDashboardDao;
    public static Dao<BookingDifferentTaxRate, Integer> bookingDifferentTaxRateDao;
    public static Dao<BookingJobRequestMultipleDays, Integer> bookingJobRequestMultipleDaysDao;
    public static Dao<BookingMultipleDays, Integer> bookingMultipleDaysDao;
    public static Dao<BookingMultipleDaysSubworker, Integer> bookingMultipleDaysSubworkerDao;
    public static Dao<BookingSelectedProperties, Integer> bookingSelectedPropertiesDao;
    public static Dao<BookingService, Integer> bookingServiceDao;
    public static Dao<BookingServiceIdsWithClone, Integer> bookingServiceIdsWithCloneDao;
    public static Dao<BookingServiceProducts, Integer> bookingServiceProductsDao;
    public static Dao<BookingStatus, Integer> bookingStatusDao;
    public static Dao<BookingStatusCount, Integer> bookingStatusCountDao;
    public static Dao<BookingTimeSuggestions, Integer> bookingTimeSuggestionsDao;
    public static Dao<BookingTodayScheduledVisitJobStatus, Integer> bookingTodayScheduledVisitJobStatusDao;
    public static Dao<BusinessAddress, Integer> businessAddressDao;
    public static Dao<Complaint, Integer> complaintDao;
    public static Dao<ComplaintType, Integer> complaintTypeDao;
    public static Dao<ContractorServices, Integer> contractorServicesDao;
    public static Dao<ContractorServicesCategories, Integer> contractorServicesCategoriesDao;
    public static Dao<Customer, Integer> customerDao;
    public static Dao<CustomerContact, Integer> customerContactDao;
    public static Dao<CustomerCustomField, Integer> customerCustomFieldDao;
    public static Dao<CustomerCustomFieldValues, Integer> customerCustomFieldValuesDao;
    public static Dao<Estimate, Integer> estimateDao;
    public static Dao<ImageOffline, Integer> imageOfflineDao;
    public static Dao<ImageTag, Integer> imageTagDao;
    public static Dao<Invoice, Integer> invoiceDao;
    public static Dao<PaymentType, Integer> paymentTypeDao;
    public static Dao<Payments, Integer> paymentsDao;
    public static Dao<QuestionForms, Integer> questionFormsDao;
    public static Dao<Refunds, Integer> refundsDao;
    public static Dao<RejectQuestions, Integer> rejectQuestionsDao;
    public static Dao<RejectedAnswers, Integer> rejectedAnswersDao;
    public static Dao<RejectedQuestionsComments, Integer> rejectedQuestionsCommentsDao;
    public static Dao<RejectedVisitAnswers, Integer> rejectedVisitAnswersDao;
    public static Dao<RejectedVisitComments, Integer> rejectedVisitCommentsDao;
    public static Dao<ServiceAttribute, Integer> serviceattributeDao;
    public static Dao<ServiceAttributeValue, Integer> serviceattributevalueDao;
    public static Dao<ServiceAvailabilityItem, Integer> serviceAvailabilityItemDao;
    public static Dao<ServiceTechnicians, Integer> serviceTechniciansDao;
    public static Dao<ServicesProducts, Integer> servicesProductsDao;
    public static Dao<ServicesTaxRate, Integer> servicesTaxRateDao;
    public static Dao<Setting, Integer> settingDao;
    public static Dao<Unavailable, Integer> unavailableDao;
    public static Dao<UpdateBookingAnswer, Integer> updateBookingAnswerDao;
    public static Dao<UpdateBookingOptions, Integer> updateBookingOptionsDao;
    public static Dao<UpdateBookingQuestions, Integer> updateBookingQuestionsDao;
    public static Dao<UploadedImage, Integer> uploadedImageDao;
    public static Dao<User, Integer> userDao;
    public static Dao<CustomerPlaceHistory, Integer> customerPlaceHistoryDao;

    @Override
    public void onCreate() {
        // super.onCreate comes first, as Application requires, and then sContext, so the context
        // is set before the connectivity check and the database open.
        super.onCreate();
        sContext = getApplicationContext();
        deviceTimeZone = TimeZone.getDefault();
        isConnected = ConnectionDetector.isOnline();
        // The database opens before Amplify is configured; if openDatabase throws, start-up stops
        // here and Amplify is never configured.
        openDatabase(this);
        Amplify.configure(getApplicationContext());
    }

    /**
     * Builds a new DatabaseHelper and reassigns helper and every DAO, so a second call rebinds the
     * whole set to a fresh helper. The getDao calls don't depend on each other, and their order
     * has no meaning.
     */
    public static void openDatabase(Context context) {
        helper = new DatabaseHelper(context);
        try {
            allNotificationDao = helper.getDao(AllNotification.class);
            allPropertyTypeDao = helper.getDao(AllPropertyType.class);
            allowedBookingStatusDao = helper.getDao(AllowedBookingStatus.class);
            answerAttachmentDao = helper.getDao(AnswerAttachment.class);
            bookingDao = helper.getDao(Booking.class);
            bookingAddressDao = helper.getDao(BookingAddress.class);
            bookingAttendanceeDao = helper.getDao(BookingAttendancee.class);
            bookingContractorPaymentDao = helper.getDao(BookingContractorPayment.class);
            bookingDashboardDao = helper.getDao(BookingDashboard.class);
            bookingDifferentTaxRateDao = helper.getDao(BookingDifferentTaxRate.class);
            bookingJobRequestMultipleDaysDao = helper.getDao(BookingJobRequestMultipleDays.class);
            bookingMultipleDaysDao = helper.getDao(BookingMultipleDays.class);
            bookingMultipleDaysSubworkerDao = helper.getDao(BookingMultipleDaysSubworker.class);
            bookingSelectedPropertiesDao = helper.getDao(BookingSelectedProperties.class);
            bookingServiceDao = helper.getDao(BookingService.class);
            bookingServiceIdsWithCloneDao = helper.getDao(BookingServiceIdsWithClone.class);
            bookingServiceProductsDao = helper.getDao(BookingServiceProducts.class);
            bookingStatusDao = helper.getDao(BookingStatus.class);
            bookingStatusCountDao = helper.getDao(BookingStatusCount.class);
            bookingTimeSuggestionsDao = helper.getDao(BookingTimeSuggestions.class);
            bookingTodayScheduledVisitJobStatusDao = helper.getDao(BookingTodayScheduledVisitJobStatus.class);
            businessAddressDao = helper.getDao(BusinessAddress.class);
            complaintDao = helper.getDao(Complaint.class);
            complaintTypeDao = helper.getDao(ComplaintType.class);
            contractorServicesDao = helper.getDao(ContractorServices.class);
            contractorServicesCategoriesDao = helper.getDao(ContractorServicesCategories.class);
            customerDao = helper.getDao(Customer.class);
            customerContactDao = helper.getDao(CustomerContact.class);
            customerCustomFieldDao = helper.getDao(CustomerCustomField.class);
            customerCustomFieldValuesDao = helper.getDao(CustomerCustomFieldValues.class);
            estimateDao = helper.getDao(Estimate.class);
            imageOfflineDao = helper.getDao(ImageOffline.class);
            imageTagDao = helper.getDao(ImageTag.class);
            invoiceDao = helper.getDao(Invoice.class);
            paymentTypeDao = helper.getDao(PaymentType.class);
            paymentsDao = helper.getDao(Payments.class);
            questionFormsDao = helper.getDao(QuestionForms.class);
            refundsDao = helper.getDao(Refunds.class);
            rejectQuestionsDao = helper.getDao(RejectQuestions.class);
            rejectedAnswersDao = helper.getDao(RejectedAnswers.class);
            rejectedQuestionsCommentsDao = helper.getDao(RejectedQuestionsComments.class);
            rejectedVisitAnswersDao = helper.getDao(RejectedVisitAnswers.class);
            rejectedVisitCommentsDao = helper.getDao(RejectedVisitComments.class);
            serviceattributeDao = helper.getDao(ServiceAttribute.class);
            serviceattributevalueDao = helper.getDao(ServiceAttributeValue.class);
            serviceAvailabilityItemDao = helper.getDao(ServiceAvailabilityItem.class);
            serviceTechniciansDao = helper.getDao(ServiceTechnicians.class);
            servicesProductsDao = helper.getDao(ServicesProducts.class);
            servicesTaxRateDao = helper.getDao(ServicesTaxRate.class);
            settingDao = helper.getDao(Setting.class);
            unavailableDao = helper.getDao(Unavailable.class);
            updateBookingAnswerDao = helper.getDao(UpdateBookingAnswer.class);
            updateBookingOptionsDao = helper.getDao(UpdateBookingOptions.class);
            updateBookingQuestionsDao = helper.getDao(UpdateBookingQuestions.class);
            uploadedImageDao = helper.getDao(UploadedImage.class);
            userDao = helper.getDao(User.class);
            customerPlaceHistoryDao = helper.getDao(CustomerPlaceHistory.class);
        } catch (SQLException e) {
            // When a getDao call fails, the DAOs after it are not reassigned: they stay null on a
            // first open, or keep the previous helper's DAOs on a reopen. Rethrowing unchecked
            // means callers such as onCreate need not declare SQLException, and the caller stops
            // instead of running with only part of the set.
            throw new RuntimeException(e);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static User getLoginUser() {
        return loginUser;
    }

    public static void setLoginUser(User user) {
        // Stores the reference as given; passing null makes the lookups here behave as if no
        // worker is logged in.
        loginUser = user;
    }

    /** The allowed status with this name (any letter case) for "booking" or "complaint", or null. */
    public static AllowedBookingStatus getAllowedBookingStatusByNameAndType(String name, String type) {
        try {
            // Both values are bound as ? parameters rather than pasted into the SQL. COLLATE
            // NOCASE covers only the name, so "Completed" matches "completed" while the type must
            // match exactly. A null name is bound as "", which matches only a status with an empty
            // name. getFirstResult returns the first row when several match and null when none do.
            return allowedBookingStatusDao.queryRaw("select * from allowed_booking_status where "
                            + AllowedBookingStatus.KEY_NAME + " = ? COLLATE NOCASE and " + AllowedBookingStatus.KEY_TYPE + " = ?",
                    allowedBookingStatusDao.getRawRowMapper(), name == null ? "" : name, type).getFirstResult();
        } catch (SQLException e) {
            // A database error is reported to Crashlytics and then handled like no match, so a
            // caller gets null in both cases and can't tell them apart.
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /** The company's Maps key for the app: the field worker's, else the customer's company setting. */
    public static String getGoogleMapsAPIKey() {
        // Example: a worker whose key is "" falls through to the preferences; with no worker and
        // no stored key the result is "", never null.
        User user = getLoginUser();
        String key = user != null ? user.getGoogle_maps_api_key_for_mobile() : null;
        // The preferences are read only when sContext is set, because without a context they can't
        // be opened.
        if ((key == null || key.isEmpty()) && sContext != null) {
            key = sContext.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("google_maps_api_key_for_mobile", "");
        }
        return key == null ? "" : key;
    }

    /** Makes the user's time zone the default one; an empty id keeps the current default. */
    public static void setDefaultTimeZoneFromUser(String timeZoneId) {
        // Null, empty and blank ids are skipped, and a padded id such as " Australia/Sydney " is
        // trimmed first. TimeZone.getTimeZone answers an unknown id with GMT instead of failing,
        // so a misspelt id makes GMT the default.
        if (timeZoneId != null && !timeZoneId.trim().isEmpty()) {
            // setDefault changes the zone for the whole process; date formatters already built
            // keep the zone they were made with until setDateFormat rebuilds them.
            TimeZone.setDefault(TimeZone.getTimeZone(timeZoneId.trim()));
        }
    }

    /** Builds the shared date formats again, in the current default time zone. */
    public static void setDateFormat() {
        // Call this after setDefaultTimeZoneFromUser so the shared formats use the new zone.
        Utils.resetDateFormats();
    }

    /**
     * Calls go through Twilio Voice, which no registry serves: registering the device with Twilio
     * is not rebuilt, so the app only keeps the token (fetched through RequestWrapper).
     */
    public static void registerForCallInvites(String accessToken, Context context) {
        // A null or empty token leaves the stored token as it was, so a failed fetch does not wipe
        // a token fetched earlier.
        if (accessToken != null && !accessToken.isEmpty()) {
            twilioAccessToken = accessToken;
        }
    }

    /** Fetches the call token of the field worker, or else of the stored customer, on its own thread. */
    public static void retrieveTwilioAccessTokenAndRegisterForReceivingCalls() {
        // Each call starts a new thread and returns at once. Two calls can run side by side, and
        // whichever finishes last with a non-empty token decides twilioAccessToken.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token;
                User user = getLoginUser();
                // A logged-in worker with an access token takes priority over any stored customer;
                // the role is sent as text and both numeric arguments as 0.
                if (user != null && user.getAccess_token() != null) {
                    token = RequestWrapper.getTwilioAccessToken(user.getAccess_token(), 0, "" + user.getUser_role(), 0);
                } else if (sContext != null) {
                    // Customer path: uses the access_code and customer_id stored in
                    // CUSTOMER_SETTING, with customer_id falling back to 0 when it is absent.
                    SharedPreferences customer = sContext.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                    String accessToken = customer.getString("access_code", "");
                    // With no stored access code there is no one to fetch for, so the thread ends
                    // without touching the token.
                    if (accessToken.isEmpty()) {
                        return;
                    }
                    token = RequestWrapper.getTwilioAccessToken(accessToken, customer.getInt("customer_id", 0), "customer", 0);
                } else {
                    // With no worker and no context there is nothing to read, so the thread simply
                    // ends.
                    return;
                }
                // This runs on the background thread, not the main thread; a null or empty token
                // changes nothing.
                registerForCallInvites(token, sLastActivity);
            }
        }).start();
    }
}
