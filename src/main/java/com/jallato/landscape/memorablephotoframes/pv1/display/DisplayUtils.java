/*
 * Reads the current screen width and height in pixels and the display density from the context's
 * resource display metrics.
 */
package com.jallato.landscape.memorablephotoframes.pv1.display;

import android.content.Context;

/**
 * The screen's size in pixels and its density.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The density is the pixels-per-dp scale factor; at 2.0, a 48 dp size comes to 96 px.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
