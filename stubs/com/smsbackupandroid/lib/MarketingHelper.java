/*
 * Stand-in for the maker's helper library (com.smsbackupandroid.lib), which can't be had: its
 * marketing helper. Retention reports are only logged, and there is no trial period, so the trial
 * check stays in force.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.util.Log;

public class MarketingHelper {
    private int rateCondition;

    public static void reportRetantion(Context context, String tag) {
        Log.d("MarketingHelper", "retention " + context.getClass().getSimpleName() + " " + tag);
    }

    public static boolean isTrialPeriod(Context context) {
        return false;
    }

    public void updateRateCondition() {
        rateCondition++;
    }

    public boolean showRate(int count) {
        return rateCondition >= count;
    }
}
