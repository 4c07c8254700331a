// Stand-in for the Places SDK's RectangularBounds (not served by the registry): the area to bias
// autocomplete results to. Type only: the callers pass null (no bias).
package com.google.android.libraries.places.api.model;

public final class RectangularBounds {
    private RectangularBounds() {
    }
}
