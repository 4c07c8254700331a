/*
 * A product used on a booked service (a service's "products"): catalogue products carry their id
 * and litres, custom ones only a name. Stored in the "booking_service_products" table with a
 * back-reference to the service.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The class holds only data: Gson fills the fields from the JSON names, and it has no save or
 * delete of its own.
 */
@DatabaseTable(tableName = "booking_service_products")
public class BookingServiceProducts {

    public static final String KEY_BOOKING_SERVICE_ID = "booking_service_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * The row stores the service's id in booking_service_id. Reading a row also loads the
     * BookingService, because of foreignAutoRefresh.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_SERVICE_ID)
    private BookingService bookingService;

    /**
     * This is only meaningful for catalogue products (is_custom 0); a custom product is identified
     * by its name in product.
     */
    @SerializedName("product_id")
    @DatabaseField(columnName = "product_id")
    private int productID;

    @SerializedName("product")
    @DatabaseField(columnName = "product")
    private String product;

    /**
     * 1 for a custom product, 0 for a catalogue one.
     */
    @SerializedName("is_custom")
    @DatabaseField(columnName = "is_custom")
    private int is_custom;

    /**
     * The JSON key and the column are both "ltr", but the field is named quantity. Renaming the
     * field is harmless, but changing either string breaks parsing or makes stored rows
     * unreadable.
     */
    @SerializedName("ltr")
    @DatabaseField(columnName = "ltr")
    private double quantity;

    @SerializedName("product_cost")
    @DatabaseField(columnName = "product_cost")
    private double productCost;

    @SerializedName("discount")
    @DatabaseField(columnName = "discount")
    private double discount;

    /**
     * This string says how the discount number is to be read. The class applies no discount
     * itself, and the same holds for markup and markup_type.
     */
    @SerializedName("discount_type")
    @DatabaseField(columnName = "discount_type")
    private String discountType;

    @SerializedName("markup")
    @DatabaseField(columnName = "markup")
    private double markup;

    @SerializedName("markup_type")
    @DatabaseField(columnName = "markup_type")
    private String markup_type;

    /**
     * The sub-total is kept exactly as the server sends it. It is not worked out here from cost,
     * discount or markup.
     */
    @SerializedName("sub_total")
    @DatabaseField(columnName = "sub_total")
    private double subTotal;

    @SerializedName("tax_rate_id")
    @DatabaseField(columnName = "tax_rate_id")
    private int tax_rate_id;

    /**
     * This field holds the rate value, taken from the JSON and column "tax_rate". The id of the
     * tax rate is kept separately in tax_rate_id.
     */
    @SerializedName("tax_rate")
    @DatabaseField(columnName = "tax_rate")
    private double tax_rate_value;

    public BookingServiceProducts() {
    }

    public void setBookingService(BookingService bookingService) {
        this.bookingService = bookingService;
    }

    public int getProductID() {
        return productID;
    }

    public String getProduct() {
        return product;
    }

    public int getIs_custom() {
        return is_custom;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getProductCost() {
        return productCost;
    }

    public double getDiscount() {
        return discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public double getMarkup() {
        return markup;
    }

    public String getMarkup_type() {
        return markup_type;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public int getTax_rate_id() {
        return tax_rate_id;
    }

    public double getTax_rate_value() {
        return tax_rate_value;
    }
}
