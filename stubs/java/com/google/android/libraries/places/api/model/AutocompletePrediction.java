// Stand-in for the Places SDK's AutocompletePrediction (not served by the registry): one place the
// backend suggests for a query, with its id and its primary (e.g. street), secondary (e.g. suburb)
// and full text. The texts are returned plain: the callers pass no CharacterStyle (null) to
// highlight the matched part with.
package com.google.android.libraries.places.api.model;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;

    /** Made by PlacesClient from the backend's answer. */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
