// Stand-in for the Firebase SDK's RemoteMessage: the data payload of one push.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    /**
     * The SDK's constructor takes a Bundle instead.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
