/*
 * Read-only holder of one vehicle's id, registration, make, model, year and colour, with getters
 * only.
 */
package au.jallemex.app.api.respone.profile;

/**
 * A vehicle of the field worker, as postVehicle sends it.
 */
public class ContractorVehicleResponse {

    private int vehicleId;
    private String registrationNo;
    private String make;
    /**
     * The JSON key follows this field name as spelled, so renaming it stops Gson from filling it.
     */
    private String modle;
    /**
     * A string, so no numeric check is applied to the year.
     */
    private String modelYear;
    private String color;

    public int getVehicleId() {
        return vehicleId;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public String getMake() {
        return make;
    }

    public String getModle() {
        return modle;
    }

    public String getModelYear() {
        return modelYear;
    }

    public String getColor() {
        return color;
    }
}
