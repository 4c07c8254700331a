package au.jallemex.customer.interfaces;

import android.location.Address;

/** The address under the map's centre was resolved. */
public interface OnChangeAddress {
    void onChangeAddress(Address address);
}
