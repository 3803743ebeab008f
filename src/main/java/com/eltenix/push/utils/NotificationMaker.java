/*
 * An AsyncTask that turns incoming push data into a PushMessage and decides how to deliver it.
 * Hidden messages and messages arriving while the application runs go straight to the push
 * manager's onPushReceived, flagged true or false respectively, with no notification. Otherwise it
 * builds and posts a system notification through NotificationConstructor, with a tap routed to
 * PushClickReceiver. args[0] must be a Context and args[1] a Bundle or a String map. The task
 * always returns null.
 */
package com.eltenix.push.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.eltenix.DTDApplication;
import com.eltenix.android.R;
import com.eltenix.core.utils.Logger;
import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.PushClient;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushClickReceiver;
import com.eltenix.push.logic.notification.NotificationConstructor;

import java.util.HashMap;
import java.util.Map;

public class NotificationMaker extends AsyncTask<Object, Void, Notification> {

    /**
     * The fallback channel id, created on API 26 and above the first time it is missing.
     */
    private static final String DEFAULT_CHANNEL = "_eltenix";

    @Override
    protected Notification doInBackground(Object... args) {
        Context context = (Context) args[0];
        HashMap<String, String> params = getCurrentParameters(args[1]);

        final PushMessage message = new PushMessage(params);
        // The system id serves both as the notify id and as the content PendingIntent's request
        // code. PushClickReceiver cancels by it, and each distinct message gets its own tap
        // intent.
        final int systemId = message.getSystemId();

        if (message.isHidden()) {
                ElteNixPushManager.getInstance().onPushReceived(context, message, true);
        } else if (!DTDApplication.isApplicationRunning()) {
            Intent intent = obtainIntent(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (intent != null) {
                intent.putExtra(PushClient.MESSAGE_BUNDLE, message);

                String channelId = message.getChannel();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The lookup makes channel creation happen once; later calls find the existing
                    // channel.
                    NotificationChannel defaultNotificationChannel = manager.getNotificationChannel(DEFAULT_CHANNEL);
                    if (defaultNotificationChannel == null) {
                        defaultNotificationChannel = new NotificationChannel(DEFAULT_CHANNEL, context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                        manager.createNotificationChannel(defaultNotificationChannel);
                    }
                }

                Notification.Builder builder;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The message's channel is used only if it is already registered; otherwise
                    // the default channel is used, so the builder always names a channel that
                    // exists.
                    if (channelId != null && manager.getNotificationChannel(channelId) != null)
                        builder = new Notification.Builder(context, channelId);
                    else
                        builder = new Notification.Builder(context, DEFAULT_CHANNEL);
                } else {
                    builder = new Notification.Builder(context);
                }

                NotificationConstructor notificationConstructor = new NotificationConstructor(context);
                notificationConstructor.fillNotification(builder, message);

                // This is set after fillNotification, and the intent has no button id, so a body
                // tap makes PushClickReceiver fall back to the message's own action.
                builder.setContentIntent(obtainPendingIntent(context, intent, systemId));

                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                if (manager != null) {
                    try {
                        // A SecurityException here is logged as a hint to declare the VIBRATE
                        // permission, since passVibration always sets a vibration pattern.
                        manager.notify(systemId, notification);
                    } catch (SecurityException e) {
                        Logger.e("Please add VIBRATE permission into your AndroidManifest.xml\nhttps://android.googlesource.com/platform/frameworks/base/+/cc2e849");
                    }
                }
            }
        } else {
            ElteNixPushManager.getInstance().onPushReceived(context, message, false);
        }

        return null;
    }

    private PendingIntent obtainPendingIntent(Context context, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT makes a later message with the same system id replace the extras of
        // the earlier pending intent.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent obtainIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(PushClickReceiver.ACTION_CLICK);
        return intent;
    }

    private HashMap<String, String> getCurrentParameters(Object parameters) {
        HashMap<String, String> params = new HashMap<String, String>();

        if (parameters instanceof Bundle) {
            Bundle bundle = (Bundle) parameters;

            for (String key : bundle.keySet()) {
                // Every value is stringified with String.valueOf, so a null value becomes the text
                // "null".
                params.put(key, String.valueOf(bundle.get(key)));
            }
        } else {
            // Any non-Bundle argument is cast to a map and copied; a non-map input throws
            // ClassCastException.
            params = new HashMap<String, String>((Map<? extends String, ? extends String>) parameters);
        }

        return params;
    }

}
