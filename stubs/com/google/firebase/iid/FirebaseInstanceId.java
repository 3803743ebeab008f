// Stand-in for the Firebase SDK's FirebaseInstanceId: one token per app instance, made from its options
// here instead of by Google's servers; fails while no app is initialized.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final FirebaseApp app;
    private final String token;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
        FirebaseOptions options = app.getOptions();
        this.token = options.getGcmSenderId() + ":" + options.getApplicationId() + ":" + UUID.randomUUID();
    }

    public static FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public String getToken() {
        // Never null here, whereas the SDK's getToken() returns null while no token is available
        // yet.
        return token;
    }
}
