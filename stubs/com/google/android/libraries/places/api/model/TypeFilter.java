/*
 * Stand-in for the Places SDK's TypeFilter (Google's Places server can't be had here).
 */
package com.google.android.libraries.places.api.model;

/**
 * The SDK has more filters than CITIES.
 */
public enum TypeFilter { CITIES }
