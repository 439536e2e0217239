/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.library.tracking;

import android.util.Log;

/** Usage tracking, which here only logs. */
public class Tracker {

    public static void recordTag(String tag) {
        Log.d("Tracker", tag);
    }
}
