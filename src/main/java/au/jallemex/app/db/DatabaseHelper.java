/*
 * Sets up the local SQLite store through ORMLite's open helper: Android calls onCreate when the
 * database file is first made and onUpgrade when DATABASE_VERSION is above the version stored in
 * the file. Both methods work from the single TABLES array, so an entity class gets a table only
 * if it is listed there. onUpgrade drops each listed table and then calls onCreate, so after an
 * upgrade every listed table exists again but holds no rows. A SQLException in either step is
 * rethrown unchecked, which makes the open fail.
 */
package au.jallemex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
import au.jallemex.app.db.table.CompanyTipValues;
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.db.table.ComplaintType;
import au.jallemex.app.db.table.ContractorAttribute;
import au.jallemex.app.db.table.ContractorAttributeListValue;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.ContractorServicesCategories;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.db.table.CustomerCustomFieldValues;
import au.jallemex.app.db.table.Estimate;
import au.jallemex.app.db.table.Image;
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
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the app's SQLite database and creates a table for each ORMLite entity; an upgrade drops
 * and re-creates them, since every row is a copy of server data that the next sync brings back.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Name of the file in the app's database directory; a different name would open a separate,
     * empty database rather than rename this one.
     */
    private static final String DATABASE_NAME = "jallemex.db";
    /**
     * Raising this past the version stored on the device makes the next open run onUpgrade, which
     * discards all stored rows; while it stays 1, onUpgrade is never called.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each class listed here gets a table, created and dropped in this order; a class left out
     * gets none, so queries on it fail with no such table. CustomerPlaceHistory comes from the
     * customer package but lives in this same database.
     */
    public static final Class<?>[] TABLES = {
            AllNotification.class,
            AllPropertyType.class,
            AllowedBookingStatus.class,
            AnswerAttachment.class,
            Booking.class,
            BookingAddress.class,
            BookingAttendancee.class,
            BookingContractorPayment.class,
            BookingDashboard.class,
            BookingDifferentTaxRate.class,
            BookingJobRequestMultipleDays.class,
            BookingMultipleDays.class,
            BookingMultipleDaysSubworker.class,
            BookingSelectedProperties.class,
            BookingService.class,
            BookingServiceIdsWithClone.class,
            BookingServiceProducts.class,
            BookingStatus.class,
            BookingStatusCount.class,
            BookingTimeSuggestions.class,
            BookingTodayScheduledVisitJobStatus.class,
            BusinessAddress.class,
            CompanyTipValues.class,
            Complaint.class,
            ComplaintType.class,
            ContractorAttribute.class,
            ContractorAttributeListValue.class,
            ContractorDiscussion.class,
            ContractorServices.class,
            ContractorServicesCategories.class,
            Customer.class,
            CustomerContact.class,
            CustomerCustomField.class,
            CustomerCustomFieldValues.class,
            Estimate.class,
            Image.class,
            ImageOffline.class,
            ImageTag.class,
            Invoice.class,
            PaymentType.class,
            Payments.class,
            QuestionForms.class,
            Refunds.class,
            RejectQuestions.class,
            RejectedAnswers.class,
            RejectedQuestionsComments.class,
            RejectedVisitAnswers.class,
            RejectedVisitComments.class,
            ServiceAttribute.class,
            ServiceAttributeValue.class,
            ServiceAvailabilityItem.class,
            ServiceTechnicians.class,
            ServicesProducts.class,
            ServicesTaxRate.class,
            Setting.class,
            Unavailable.class,
            UpdateBookingAnswer.class,
            UpdateBookingOptions.class,
            UpdateBookingQuestions.class,
            UploadedImage.class,
            User.class,
            CustomerPlaceHistory.class
    };

    public DatabaseHelper(Context context) {
        // Passes no cursor factory, so SQLite uses its default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // The if-not-exists form keeps a repeated call harmless: a table already present
                // keeps its rows instead of raising an error.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // Wrapped because the overridden method cannot throw a checked SQLException; the first
            // table that fails ends the loop, so the tables after it are not created.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument tells ORMLite to ignore errors, so a table that was never
                // created does not stop the others from being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Runs after all drops so the schema is rebuilt from the current entity classes;
        // oldVersion and newVersion are not consulted, so every upgrade is handled the same way.
        onCreate(database, connectionSource);
    }
}
