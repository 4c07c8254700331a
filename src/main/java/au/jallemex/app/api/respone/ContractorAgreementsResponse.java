package au.jallemex.app.api.respone;

/**
 * Response of contractor/contractor-agreements; no caller reads a member of it.
 */
public class ContractorAgreementsResponse {
}
