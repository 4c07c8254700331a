// Stand-in for the Places SDK's TypeFilter (not served by the registry): the kind of place that
// autocomplete predictions are limited to.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
