/*
 * Stand-in for Google Play services' Status (not to be had here): the outcome that the places
 * stand-in's autocomplete screen reports when it returns no place.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final String statusMessage;

    /**
     * This holds only a message, whereas the SDK's Status also carries a status code.
     */
    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
