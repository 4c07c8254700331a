/*
 * Tests RequestWrapper calls against the backend kept by AppTest: each test makes a call, checks
 * the parsed answer, then reads back what the backend stored, with record() scanning a named
 * collection for a field value. signIn runs before each test and signs in field worker 7 with
 * token tok-worker-7. Tests that later call login with tok-expired, or pass tok-gone, check that
 * the answer is refused with "Not authorized". One test swaps MainApplication.client for a client
 * whose interceptor answers everything with an HTML 502 and keeps error-report bodies, and
 * restores the original client in a finally block.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetUnavailableResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.db.table.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** RequestWrapper's calls that no screen makes: each reaches the stand-in, which keeps what is posted. */
public class ApiCallsTest extends AppTest {

    @Before
    public void signIn() {
        MainApplication.sLastActivity = null; // no screen: the not-authorized dialog has nowhere to show
        // COMPANY_ID is a string that other code turns into a number with Integer.parseInt, for
        // example on the office switch-account path, so it must stay numeric.
        Constants.COMPANY_ID = "1";
        // Signing in before each test means every call that reads the signed-in user sends
        // tok-worker-7 for user 7.
        login("tok-worker-7");
    }

    /**
     * Replaces the signed-in user, so every later call in the same test uses the new token; tests
     * call it partway through with tok-expired to get a refusal.
     */
    private static void login(String token) {
        User user = new User(); // the seeded field worker, as sign-in stores it
        user.setAccess_token(token);
        user.setUser_id(7);
        user.setCompany_id(1);
        user.setUser_role("fieldworker");
        MainApplication.setLoginUser(user);
    }

    /**
     * Reads the arguments as name, value pairs, so form("lat", "-33.9", "lon", "151.25") adds two
     * fields; an odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1]. It returns the
     * builder unbuilt because some RequestWrapper methods take the builder and others take the
     * built FormBody.
     */
    private static FormBody.Builder form(String... pairs) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    /**
     * Returns the first element whose field matches. Skips elements without the field, compares
     * with getAsString so a stored number 483 matches "483", and returns null when nothing
     * matches, which makes a chained get throw NullPointerException.
     */
    private JsonObject record(String collection, String field, String value) {
        for (JsonElement e : backend.collection(collection)) {
            if (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The profile record of user 7, the field worker signed in by signIn.
     */
    private JsonObject profile() {
        return record("profiles", "user_id", "7");
    }

    @Test
    public void acceptsDeclinesAndDeletesVisits() throws Exception {
        // Accepts booking 483, sending one question answer as a JSON array, and the stored booking
        // then has is_accepted "1".
        assertNotNull(RequestWrapper.getAcceptBookingNotAssign(483, 1, null, new JSONArray("[{\"question_id\":1,\"answer\":\"yes\"}]"), null, "ok"));
        assertEquals("1", record("bookings", "original_booking_id", "483").get("is_accepted").getAsString());
        // The JSON object maps visit id 4012 to 1 for booking 401.
        assertTrue(RequestWrapper.acceptOrRejectVisits(new JSONObject("{\"4012\":1}"), 401).getAuthrezed());
        assertTrue(RequestWrapper.declineScheduledVisit(form("booking_id", "401", "visit_id", "4012", "reason", "sick")).getAuthrezed());
        // visits is the stored array itself, so after the delete the same reference is seen to be
        // empty.
        JsonArray visits = record("bookings", "original_booking_id", "401").getAsJsonArray("merged_multiple_days");
        assertEquals("sick", visits.get(0).getAsJsonObject().get("decline_reason").getAsString());
        assertTrue(RequestWrapper.deleteScheduledVisit(form("booking_id", "401", "visit_id", "4012")).getAuthorized());
        assertEquals(0, visits.size());

        // Booking 483 has a repeated date (record id 2) that becomes confirmed; booking 482 has
        // none and gets an error message.
        MsgResponse confirmed = RequestWrapper.confirmRepeatedBookingDates(form("access_token", "tok-worker-7", "booking_id", "483"));
        assertEquals(Utils.MessageType.success, confirmed.getType());
        assertEquals("1", record("repeated_booking_dates", "id", "2").get("confirmed").getAsString());
        MsgResponse none = RequestWrapper.confirmRepeatedBookingDates(form("access_token", "tok-worker-7", "booking_id", "482"));
        assertEquals(Utils.MessageType.error, none.getType());
        assertEquals("The booking has no repeated dates", none.getMsg());
    }

    @Test
    public void checksInAndTellsTheCustomerAndTheOffice() {
        // Gson fills BookingAttendancee from these keys, and the stored check-in latitude reads
        // back as "-33.89".
        BookingAttendancee attendance = MainApplication.gson.fromJson("{\"booking\":401,\"user\":7,\"check_in_lat\":-33.89,\"is_base\":true}", BookingAttendancee.class);
        RequestWrapper.postCheckIn(attendance, "2025-07-03 08:00:00");
        assertEquals("-33.89", record("attendances", "booking_id", "401").get("check_in_lat").getAsString());
        assertEquals("The customer has been informed", RequestWrapper.postContractorLocationToCustomer(401, "on_my_way", "08:30", 0, true, 0).getMsg());
        assertEquals("on_my_way", record("customer_sms", "booking_id", "401").get("msg_type").getAsString());
        assertTrue(RequestWrapper.notifyAdminContractorLateForJob("tok-worker-7", 401, 0, 1).getAuthrezed());
        assertNotNull(record("late_notices", "booking_id", "401"));
        RequestWrapper.sendContractorLocation(form("lat", "-33.9", "lon", "151.25"));
        // Index 1 is the location just sent, because the collection already held one location; the
        // office test later counts two for the same reason.
        assertEquals("151.25", backend.collection("contractor_locations").get(1).getAsJsonObject().get("lon").getAsString());
        assertNotNull(RequestWrapper.getTodayProcessTimeLine(form("access_token", "tok-worker-7", "booking_id", "401")));

        // After switching to tok-expired, the same customer notice is refused instead of sent.
        login("tok-expired");
        MsgResponse refused = RequestWrapper.postContractorLocationToCustomer(401, "arrived", "", 0, true, 0);
        assertFalse(refused.getAuthrezed());
        assertEquals("Not authorized", refused.getMsg());
    }

    @Test
    public void addsServicesAtTheirRatesAndDeletesPhotos() {
        assertEquals("Plumbing", RequestWrapper.getServicesCategories(form("access_token", "tok-worker-7"), true).getCategories().get(0).getCategory_name());
        assertFalse(RequestWrapper.getServicesByCategoryID(form("access_token", "tok-worker-7", "category_id", "1"), true).getServices().isEmpty());
        // Delta 0 demands exactly 150.0 for service 1 at this suburb and postcode.
        assertEquals(150.0, RequestWrapper.getServiceRates(1, "NSW", "Manly", "2095", -33.8, 151.28).getPrice(), 0);
        // Adds a second service to booking 482, so the booking has two services both in the answer
        // and in the stored record.
        SaveBookingOFResponse saved = RequestWrapper.addEditDeleteBookingAndroid(form("booking_id", "482", "service_id", "2",
                "service_name", "Hot water repair", "quantity", "1", "unit_price", "150", "total", "150"));
        assertTrue(saved.getIsSuccess());
        assertEquals(2, saved.getResult().getBookings().get(0).getBookingService().size());
        assertEquals(2, record("bookings", "original_booking_id", "482").getAsJsonArray("services").size());

        // Deleting photo 1 of booking 481 empties booking_photos, so the repeated call finds
        // nothing and returns the not-found error.
        assertEquals("The photo has been deleted", RequestWrapper.getDeleteImage(1, 481).getMsg());
        assertEquals(0, backend.collection("booking_photos").size());
        MsgProfileResponse gone = RequestWrapper.getDeleteImage(1, 481);
        assertEquals(Utils.MessageType.error, gone.getType());
        assertEquals("The photo was not found", gone.getMsg());
    }

    @Test
    public void keepsUnavailableTimesAndWorkingHours() throws Exception {
        Unavailable away = MainApplication.gson.fromJson("{\"title\":\"Training\",\"event_start\":\"2025-07-08 09:00:00\",\"event_end\":\"2025-07-08 17:00:00\",\"postcode\":\"2010\"}", Unavailable.class);
        // The saved entry echoes the title and the start date that Gson parsed from event_start.
        GetUnavailableResponse saved = RequestWrapper.postSaveUnavailable(away);
        assertEquals("Training", saved.getUnavailable().getTitle());
        assertEquals(away.getStartDate(), saved.getUnavailable().getStartDate());
        assertEquals("2025-07-08 17:00:00", record("unavailables", "title", "Training").get("event_end").getAsString());
        assertTrue(RequestWrapper.deleteUnavailable(saved.getUnavailable()));
        // A second delete of the same entry returns false, and one unrelated entry remains, so the
        // collection held one before the save.
        assertFalse(RequestWrapper.deleteUnavailable(saved.getUnavailable())); // already gone: the error answer
        assertEquals(1, backend.collection("unavailables").size());

        assertTrue(RequestWrapper.getWorkingHours().getAuthrezed());
        // addWorkingHours takes a built FormBody, unlike the builder-taking calls above.
        assertTrue(RequestWrapper.addWorkingHours(form("access_token", "tok-worker-7", "day", "3", "start_time", "07:00", "end_time", "15:00").build()).getAuthrezed());
        assertEquals("07:00", record("working_hours", "day", "3").get("start_time").getAsString());
        assertTrue(RequestWrapper.postContractorServices(1).getAuthrezed());
        // Service 1 is then stored with is_available "false".
        assertEquals("false", record("services_availability", "service_id", "1").get("is_available").getAsString());
    }

    @Test
    public void managesSubworkers() throws Exception {
        assertEquals(Utils.MessageType.success, RequestWrapper.getSubworker().getType());
        // The new subworker gets id 2, after the one existing subworker with id 1.
        assertNotNull(RequestWrapper.addSubworker(form("access_token", "tok-worker-7", "first_name", "Kim", "last_name", "Lane").build()));
        assertEquals("Lane", record("subworkers", "id", "2").get("last_name").getAsString());
        RequestWrapper.updateSubworker(form("access_token", "tok-worker-7", "subworker_id", "2", "mobile", "0400000072").build());
        assertEquals("0400000072", record("subworkers", "id", "2").get("mobile").getAsString());
        assertNotNull(RequestWrapper.assignSubworker(482, new JSONArray("[2]"), new JSONArray(), 1));
        // toString on the stored JsonArray gives "[2]", the subworker assigned to booking 482.
        assertEquals("[2]", record("bookings", "original_booking_id", "482").get("subworker_ids").toString());
        assertEquals(Utils.MessageType.success, RequestWrapper.deleteSubworker(1).getType());
        // Subworker 1 is already deleted, so this returns an error type and the not-found message.
        MsgTypeResponse missing = RequestWrapper.deleteSubworker(1);
        assertEquals(Utils.MessageType.error, missing.getType());
        assertEquals("The subworker was not found", missing.getMsg());
    }

    @Test
    public void editsProfileLists() {
        assertTrue(RequestWrapper.addEditContractorLicence(form("name", "Plumbing licence", "licence_number", "L-77")).isAuthrezed());
        assertEquals("Plumbing licence", RequestWrapper.getProfileData().getContractorLicence().get(0).getName());
        assertTrue(RequestWrapper.postAddEditContractorOwnerEmployee(form("access_token", "tok-worker-7", "type", "owner", "name", "Sam Senior").build()).contains("success"));
        JsonObject owner = profile().getAsJsonArray("contractorOwner").get(0).getAsJsonObject();
        // The saved owner carries the same value in id and contractor_owner_id, and the delete
        // uses that value.
        assertEquals(owner.get("id"), owner.get("contractor_owner_id"));
        assertTrue(RequestWrapper.deleteOwner(owner.get("id").getAsInt()).isAuthrezed());
        assertEquals(0, profile().getAsJsonArray("contractorOwner").size());
        RequestWrapper.addEditSocialNetworks(form("name", "Facebook", "url", "https://facebook.example/sam"));
        // Two networks after adding one, so the profile started with one.
        assertEquals(2, profile().getAsJsonArray("social_networks").size());
        assertEquals("Your password has been changed", RequestWrapper.ChangePass("plumb456").getMsg());
        // The users record of worker 7 holds the new password as sent.
        assertEquals("plumb456", record("users", "user_id", "7").get("password").getAsString());

        login("tok-expired");
        MsgProfileResponse refused = RequestWrapper.ChangePass("x");
        assertFalse(refused.getAuthrezed());
        assertEquals("Not authorized", refused.getMsg());
    }

    // the server answers a password change with a page, not JSON: the error report leaves the new password out
    @Test
    public void aPasswordChangesErrorReportLeavesThePasswordOut() {
        // The original client is kept so the finally block can put it back.
        OkHttpClient client = MainApplication.client;
        // A concurrent list, because the interceptor may add reports on another thread than the
        // one polling in await.
        List<String> reports = new CopyOnWriteArrayList<>();
        // Every request goes to this interceptor; only send-error-email requests have their "body"
        // field copied into reports.
        MainApplication.client = client.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            if (request.url().encodedPath().endsWith("send-error-email")) { // kept here, not mailed
                FormBody report = (FormBody) request.body();
                for (int i = 0; i < report.size(); i++) {
                    if (report.name(i).equals("body")) {
                        reports.add(report.value(i));
                    }
                }
            }
            // Every request, error reports included, gets an HTML 502, which the two password
            // calls then cannot read as JSON.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                    .body(ResponseBody.create(MediaType.get("text/html"), "<html>Bad Gateway</html>")).build();
        }).build();
        try {
            RequestWrapper.ChangePass("plumb456");
            RequestWrapper.changePassword("plumb789", "code-1", 0);
            // Waits for two reports, one for each password call.
            await(() -> reports.size() == 2);
        } finally {
            // Restoring in finally keeps the failing client out of other tests, even when await
            // fails.
            MainApplication.client = client;
        }
        for (String report : reports) {
            assertTrue(report.contains("Bad Gateway"));
            // Checking for "plumb" rules out both plumb456 and plumb789 in each report.
            assertFalse(report.contains("plumb"));
        }
    }

    @Test
    public void messagesNotificationsReferralsAndCustomerProfile() {
        ContractorDiscussion message = MainApplication.gson.fromJson("{\"user_message\":\"Received\"}", ContractorDiscussion.class);
        assertTrue(RequestWrapper.addContractorDiscussion(message, new JSONArray(), null).getAuthrezed());
        assertNotNull(RequestWrapper.addReplayContractorDiscussion("Thanks", new ArrayList<String>(), "1"));
        // The reply is stored with parent_id "1", the discussion given as the last argument.
        assertEquals("1", record("contractor_discussions", "user_message", "Thanks").get("parent_id").getAsString());
        RequestWrapper.markAllContractorCommentsAsSeen();
        // Marking all comments as seen sets seen to "1" on discussion 1.
        assertEquals("1", record("contractor_discussions", "id", "1").get("seen").getAsString());

        ChatWithOfficeResultObject chat = MainApplication.gson.fromJson("{\"user_message\":\"Hello\"}", ChatWithOfficeResultObject.class);
        // Customer calls pass their own id and token, apart from the signed-in worker.
        assertNotNull(RequestWrapper.addCustomerChat(13, "tok-customer-13", chat, new JSONArray(), null));
        assertEquals("13", record("discussions", "user_message", "Hello").get("customer_id").getAsString());
        assertNotNull(RequestWrapper.getChatsCustomerWithOffice(13, "tok-customer-13", 1));
        assertFalse(RequestWrapper.getCustomerNotificationByPageNumber(11, "tok-customer-11", 1).getAllNotification().isEmpty());
        assertEquals("CASEY11", RequestWrapper.getReferralCodeForCustomer(11, "tok-customer-11").getReferral_code());
        assertEquals("Your profile has been updated", RequestWrapper.editBasicCustomerProfile(form("access_token", "tok-customer-13", "first_name", "Robyn")).getMsg());
        // The customer's first_name is stored under first_name1.
        assertEquals("Robyn", record("customers", "id", "13").get("first_name1").getAsString());
        // tok-gone belongs to no customer, so the edit is refused.
        MsgTypeResponse refused = RequestWrapper.editBasicCustomerProfile(form("access_token", "tok-gone", "first_name", "X"));
        assertFalse(refused.isAuthrezed());
        assertEquals("Not authorized", refused.getMsg());
    }

    @Test
    public void officeUserRegistersAndSeesTheMap() {
        // Registration stores the device with role office_user and sets registration_id to true in
        // the WEB_SERVICE preferences.
        RequestWrapper.postGcmRegistrationIDOfficeUser("device-21");
        assertEquals("office_user", record("devices", "devicetoken", "device-21").get("user_role").getAsString());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("WEB_SERVICE", 0).getBoolean("registration_id", false));
        RequestWrapper.sendContractorLocation(form("lat", "-33.87", "lon", "151.21"));
        assertNotNull(RequestWrapper.getAdminMapInfo(form("access_token", "tok-office-21")));
        // lastRequests is keyed by endpoint path and shows the access token that the map request
        // sent.
        assertEquals("tok-office-21", backend.lastRequests.get("office-user/get-map-info").get("access_token"));
        assertEquals(2, backend.collection("contractor_locations").size());
    }
}
