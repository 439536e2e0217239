/*
 * Stand-in for the maker's helper library (com.smsbackupandroid.lib), which can't be had: its
 * exception reporter, which here only logs.
 */
package com.smsbackupandroid.lib;

import android.util.Log;

public class ExceptionHandler {

    public ExceptionHandler(Throwable throwable, String tag) {
        Log.e("ExceptionHandler", tag, throwable);
    }
}
