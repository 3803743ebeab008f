// Stand-in for the Firebase SDK's FirebaseMessagingService: the service that Firebase hands each message to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The SDK's service returns its own binder.
        return null;
    }
}
