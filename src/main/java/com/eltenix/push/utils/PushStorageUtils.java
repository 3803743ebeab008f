/*
 * Keeps the push registration token in a private SharedPreferences file; an empty string means no
 * token has been stored.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PushStorageUtils {

    private static final String PREFERENCES = "com.eltenix.push";
    private static final String REGISTRATION_ID = "registration_id";

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(REGISTRATION_ID, "");
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        // apply writes to disk in the background, but the next getRegistrationId sees the new
        // value at once.
        getPreferences(context).edit().putString(REGISTRATION_ID, registrationId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
