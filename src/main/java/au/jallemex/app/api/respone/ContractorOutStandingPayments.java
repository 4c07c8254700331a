package au.jallemex.app.api.respone;

/**
 * Response of get-contractor-outStanding-payments; no caller reads a member of it.
 */
public class ContractorOutStandingPayments {
}
