package au.jallemex.app.api.respone;

/**
 * Response of get-settings-date-time-format; no caller reads a member of it.
 */
public class DateSettingResponse {
}
