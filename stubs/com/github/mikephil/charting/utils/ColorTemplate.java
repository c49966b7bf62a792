/*
 * Stand-in for MPAndroidChart's ColorTemplate, which no registry here serves: only rgb, handing
 * on to android.graphics.Color.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    private ColorTemplate() {
    }

    /** "#RRGGBB" to an opaque colour int. */
    public static int rgb(String hex) {
        // parseColor needs the leading '#' and keeps any alpha byte, whereas the library drops any
        // '#' and always gives an opaque colour.
        return Color.parseColor(hex);
    }
}
