/*
 * Stand-in for the Places SDK's Autocomplete (Google's Places server can't be had here): builds the
 * Intent for the stand-in's AutocompleteActivity and reads its results.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_TYPE_FILTER = "type_filter";
    static final String EXTRA_PLACE_NAME = "place_name";
    static final String EXTRA_STATUS_MESSAGE = "status_message";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_PLACE_NAME));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    /** The screen is always full, and a place carries only its name, whatever fields are asked for. */
    public static class IntentBuilder {
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        /**
         * No Places initialization is needed here, unlike the SDK, whose builder fails until
         * Places.initialize has been called.
         */
        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_TYPE_FILTER, typeFilter);
        }
    }
}
