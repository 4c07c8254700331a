package au.jallemex.app.entities;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.db.table.ContractorAttribute;
import au.jallemex.app.db.table.ServicesTaxRate;
import au.jallemex.app.db.table.UpdateBookingQuestions;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A service the customer added to the booking being made: its rate, quantity, price, tax,
 * chosen attributes and photos. Parcelable, as an unfinished quote keeps its services in a
 * Bundle; it is parcelled as its JSON.
 */
public class NewBookingServices implements Parcelable {

    private int serviceID;
    private String serviceName;
    private int categoryID;
    private int selectedServiceRateID;
    private boolean is_free;
    private double estimate_hours;
    private double minPrice;
    private double tempPrice;
    private double tempSize;
    private double tempTotalDiscount;
    private double subTotal;
    private ServicesTaxRate taxRate;
    private ArrayList<ContractorAttribute> serviceAttributeList;
    /**
     * Local paths of the photos taken for the service.
     */
    private ArrayList<String> tempImagesPath = new ArrayList<>();
    /**
     * The server's ids of the uploaded photos.
     */
    private ArrayList<String> serverImagesPath = new ArrayList<>();
    /**
     * The questions the customer answers for the service.
     */
    private ArrayList<UpdateBookingQuestions> questions = new ArrayList<>();

    public NewBookingServices(int serviceID, String serviceName, int categoryID, ArrayList<UpdateBookingQuestions> questions) {
        this.serviceID = serviceID;
        this.serviceName = serviceName;
        this.categoryID = categoryID;
        if (questions != null) {
            this.questions = questions;
        }
    }

    public static final Creator<NewBookingServices> CREATOR = new Creator<NewBookingServices>() {
        @Override
        public NewBookingServices createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), NewBookingServices.class);
        }

        @Override
        public NewBookingServices[] newArray(int size) {
            return new NewBookingServices[size];
        }
    };

    public int getServiceID() {
        return serviceID;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The category the service was picked from; 0 when it was added outside a category.
     */
    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getSelectedServiceRateID() {
        return selectedServiceRateID;
    }

    public boolean getIs_free() {
        return is_free;
    }

    public double getEstimate_hours() {
        return estimate_hours;
    }

    public double getMinPrice() {
        return minPrice;
    }

    /**
     * The unit price.
     */
    public double getTempPrice() {
        return tempPrice;
    }

    /**
     * The quantity.
     */
    public double getTempSize() {
        return tempSize;
    }

    public double getTempTotalDiscount() {
        return tempTotalDiscount;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public ServicesTaxRate getTaxRate() {
        return taxRate;
    }

    /**
     * Prices one unit of the service at its rate: the sub total is the unit price, or the minimum
     * price when that is higher (nothing for a free service), and the rate's tax on it is either
     * part of it (includeTax) or added to it.
     */
    public void setRate(int rateID, double unitPrice, double minPrice, double estimateHours, boolean isFree, ServicesTaxRate taxRate, boolean includeTax) {
        this.selectedServiceRateID = rateID;
        this.tempPrice = unitPrice;
        this.tempSize = 1;
        this.minPrice = minPrice;
        this.estimate_hours = estimateHours;
        this.is_free = isFree;
        this.subTotal = isFree ? 0 : Math.max(unitPrice, minPrice);
        this.taxRate = taxRate != null ? taxRate : new ServicesTaxRate();
        double rate = this.taxRate.getTaxRateValue();
        this.taxRate.setService_tax(includeTax ? subTotal * rate / (100 + rate) : subTotal * rate / 100);
    }

    public ArrayList<UpdateBookingQuestions> getQuestions() {
        return questions;
    }

    public List<ContractorAttribute> getServiceAttributeList() {
        return serviceAttributeList;
    }

    public ArrayList<String> getTempImagesPath() {
        return tempImagesPath;
    }

    public ArrayList<String> getServerImagesPath() {
        return serverImagesPath;
    }

    public void setServerImagesPath(ArrayList<String> serverImagesPath) {
        this.serverImagesPath = serverImagesPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
