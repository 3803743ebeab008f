/*
 * Builds FirebaseOptions using the app's package name as application id and the given GCM sender
 * id. A null sender id returns null without building anything. Any exception from the builder is
 * printed and also yields null, so callers must handle a null result.
 */
package com.eltenix.push.utils;

import android.content.Context;

import com.google.firebase.FirebaseOptions;

public class FirebaseOptionsLoader {
    private final Context context;

    public FirebaseOptionsLoader(Context ctx) {
        this.context = ctx;
    }

    public FirebaseOptions load(String senderId) {
        if (senderId == null) {
            return null;
        }

        return loadOptions(senderId);
    }

    private FirebaseOptions loadOptions(String senderId) {
        FirebaseOptions.Builder builder;
        FirebaseOptions options = null;

        try {
            builder = new FirebaseOptions.Builder();
            builder.setApplicationId(context.getPackageName());
            builder.setGcmSenderId(senderId);

            options = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return options;
    }
}
