// Stand-in for the Country Code Picker library (com.github.joielechong:countrycodepicker, not
// served by the registry): a plain TextView showing the selected calling code, e.g. "+61". It
// starts at the country of the ccp_defaultNameCode attribute, else of the device's locale; a tap
// offers the known countries in a list, and the choice is kept, shown and reported to the listener.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    /** ISO code and calling code; for a shared calling code the first country listed is chosen. */
    private static final String COUNTRIES = "US1 CA1 RU7 KZ7 EG20 ZA27 GR30 NL31 BE32 FR33 ES34 HU36 IT39 RO40 CH41 AT43 GB44 DK45 SE46 "
            + "NO47 PL48 DE49 PE51 MX52 CU53 AR54 BR55 CL56 CO57 VE58 MY60 AU61 ID62 PH63 NZ64 SG65 TH66 JP81 KR82 VN84 "
            + "CN86 TR90 IN91 PK92 AF93 LK94 IR98 MA212 DZ213 TN216 NG234 GH233 ET251 KE254 TZ255 UG256 ZM260 ZW263 "
            + "PT351 LU352 IE353 IS354 AL355 MT356 CY357 FI358 BG359 LT370 LV371 EE372 AM374 BY375 UA380 RS381 HR385 "
            + "SI386 BA387 CZ420 SK421 GT502 SV503 HN504 NI505 CR506 PA507 BO591 EC593 PY595 UY598 PG675 TO676 SB677 "
            + "VU678 FJ679 WS685 NC687 PF689 HK852 MO853 KH855 BD880 TW886 LB961 JO962 IQ964 KW965 SA966 YE967 OM968 "
            + "AE971 IL972 BH973 QA974 NP977 AZ994 GE995 UZ998";

    private static final List<Country> KNOWN = new ArrayList<>();

    static {
        for (String entry : COUNTRIES.split(" ")) {
            KNOWN.add(new Country(entry.substring(0, 2), Integer.parseInt(entry.substring(2))));
        }
    }

    private final String defaultNameCode;
    private Country selected;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String nameCode = attrs == null ? null
                : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "ccp_defaultNameCode");
        if (nameCode == null || nameCode.isEmpty()) {
            nameCode = Locale.getDefault().getCountry();
        }
        defaultNameCode = nameCode.toUpperCase(Locale.ROOT);
        Country country = byNameCode(defaultNameCode);
        select(country != null ? country : KNOWN.get(0), false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountries();
            }
        });
    }

    public String getDefaultCountryNameCode() {
        return defaultNameCode;
    }

    public int getSelectedCountryCodeAsInt() {
        return selected.phoneCode;
    }

    /** Selects the first country with this calling code; an unknown code is kept on its own. */
    public void setCountryForPhoneCode(int phoneCode) {
        for (Country country : KNOWN) {
            if (country.phoneCode == phoneCode) {
                select(country, true);
                return;
            }
        }
        select(new Country("", phoneCode), true);
    }

    /** The library formats the number typed in this field; the stand-in leaves it as typed. */
    public void registerPhoneNumberTextView(TextView textView) {
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    private static Country byNameCode(String nameCode) {
        for (Country country : KNOWN) {
            if (country.nameCode.equals(nameCode)) {
                return country;
            }
        }
        return null;
    }

    private void select(Country country, boolean report) {
        selected = country;
        setText("+" + country.phoneCode);
        if (report && listener != null) {
            listener.onCountrySelected(country);
        }
    }

    private void showCountries() {
        final String[] names = new String[KNOWN.size()];
        for (int i = 0; i < names.length; i++) {
            Country country = KNOWN.get(i);
            names[i] = new Locale("", country.nameCode).getDisplayCountry() + " (+" + country.phoneCode + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) -> select(KNOWN.get(which), true))
                .show();
    }
}
