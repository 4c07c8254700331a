// Stand-in for the Country Code Picker library's Country (not served by the registry): a country
// the stand-in picker can select, with its ISO name code and calling code.
package com.rilixtech.widget.countrycodepicker;

public class Country {
    final String nameCode;
    final int phoneCode;

    public Country(String nameCode, int phoneCode) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
    }
}
