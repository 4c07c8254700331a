package au.jallemex.app.api.respone;

/**
 * Response of get-company-tip-setting-values; no caller reads a member of it.
 */
public class CompanyTipSettings {
}
