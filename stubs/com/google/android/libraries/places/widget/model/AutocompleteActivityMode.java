/*
 * Stand-in for the Places SDK's AutocompleteActivityMode (Google's Places server can't be had here).
 */
package com.google.android.libraries.places.widget.model;

/**
 * The SDK also has an OVERLAY mode.
 */
public enum AutocompleteActivityMode { FULLSCREEN }
