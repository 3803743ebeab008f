/*
 * Callbacks for registration success or failure, receipt of a message's data, and its opening,
 * where actionButton is null when no button was tapped.
 */
package com.eltenix.push;

import android.support.annotation.Nullable;

import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.ActionButton;

import java.util.Map;

public interface PushListener {
    void onRegisteredForPushNotifications(String deviceId);

    void onPushNotificationsReceived(Map<String, String> message);

    void onPushNotificationOpened(PushMessage message, @Nullable ActionButton actionButton);

    void onFailedToRegisteredForPushNotifications(String error);
}
