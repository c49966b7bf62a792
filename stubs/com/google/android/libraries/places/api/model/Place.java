/*
 * Stand-in for the Places SDK's Place (Google's Places server can't be had here): a place is the
 * name that the user entered in the stand-in's AutocompleteActivity.
 */
package com.google.android.libraries.places.api.model;

public final class Place {
    /**
     * The Places SDK's Place.Field has many more fields than ID and NAME.
     */
    public enum Field { ID, NAME }

    private final String name;

    public Place(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
