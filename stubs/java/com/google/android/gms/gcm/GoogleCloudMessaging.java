/*
 * Stand-in for Google Play services' GCM client (com.google.android.gms.gcm.GoogleCloudMessaging), which no
 * registry here serves. Only what the app calls: register hands out a registration id for this app on this
 * device, made here and kept in the app's preferences, so later calls give the same id, as GCM's would.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFERENCES = "gcm-stub";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object each call; GCM's getInstance returns a singleton.
        return new GoogleCloudMessaging(context);
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = "regId:" + String.join(",", senderIds);
        String regId = preferences.getString(key, null);
        if (regId == null) {
            // Made locally, where GCM asks its servers for the id.
            regId = "gcm-" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, regId).commit();
        }
        return regId;
    }
}
