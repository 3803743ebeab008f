/*
 * Only the data map of each message reaches NotificationMaker, with this service passed as the
 * Context it works in.
 */
package com.eltenix.push;

import com.eltenix.push.utils.NotificationMaker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushes that Firebase delivers and hands each to NotificationMaker.
 */
public class ElteNixMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        new NotificationMaker().execute(this, message.getData());
    }
}
