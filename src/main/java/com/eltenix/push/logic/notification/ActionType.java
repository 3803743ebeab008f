/*
 * Kinds of push action, each read from the data map under its own key.
 */
package com.eltenix.push.logic.notification;

public enum ActionType {
    URL("url"),
    SHARE("share"),
    DEEPLINK("deepLink");

    private final String key;

    ActionType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
