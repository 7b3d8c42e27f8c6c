// Stand-in for the analytics SDK's Tracker, which is not served here: each hit is logged and goes nowhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        Log.d("Tracker", hit.toString());
    }
}
