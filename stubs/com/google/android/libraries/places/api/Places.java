/*
 * Stand-in for the Places SDK's entry point (Google's Places server can't be had here). Places
 * come from what the user types into the stand-in's AutocompleteActivity, so the key is only kept.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    /**
     * This returns nothing, whereas the SDK returns a PlacesClient.
     */
    public static void createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
    }
}
