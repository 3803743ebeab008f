/*
 * Parses one notification action button from a push payload JSON object and exposes it read-only.
 * PushClickReceiver matches buttons by id and checks isBackground, while NotificationConstructor
 * reads icon and text to build the visible action. The action type is inferred from which key is
 * present, and the string under that key becomes actionString.
 */
package com.eltenix.push.logic.notification;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionButton {

    public static final String ID = "id";
    public static final String ICON = "icon";
    public static final String TEXT = "text";
    public static final String MODE = "activationMode";

    private String id;
    private String icon;
    private String text;
    private ActionType actionType;
    private String actionString;

    private String activationMode;

    public ActionButton(JSONObject obj) {
        try {
            // optString returns an empty string for absent keys, so these four fields are empty
            // rather than null when a key is missing.
            id = obj.optString(ID);
            icon = obj.optString(ICON);
            text = obj.optString(TEXT);
            activationMode = obj.optString(MODE);

            // The order sets the precedence: an object carrying both the URL and DEEPLINK keys
            // becomes a URL action.
            if (obj.has(ActionType.URL.getKey())) {
                actionType = ActionType.URL;
            } else if (obj.has(ActionType.SHARE.getKey())) {
                actionType = ActionType.SHARE;
            } else if (obj.has(ActionType.DEEPLINK.getKey())) {
                actionType = ActionType.DEEPLINK;
            }

            // With none of the three keys present, actionType and actionString both stay null.
            if (actionType != null) {
                actionString = obj.getString(actionType.getKey());
            }

        } catch (JSONException e) {
            // On failure, fields assigned before the exception keep their values, so actionType
            // may be set while actionString is still null.
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getActionString() {
        return actionString;
    }

    public boolean isBackground() {
        // The match is case-insensitive. A missing activationMode is the empty string, so it
        // counts as foreground.
        return (activationMode.equalsIgnoreCase("background"));
    }

    @Override
    public String toString() {
        return "ActionButton{" +
                "id='" + id + '\'' +
                ", icon='" + icon + '\'' +
                ", text='" + text + '\'' +
                ", actionType=" + actionType +
                ", actionString='" + actionString + '\'' +
                ", activationMode=" + activationMode +
                '}';
    }


    @Nullable
    public JSONObject ToJSON() {
        JSONObject o = null;
        try {
            o = new JSONObject();
            // The type is stored as ordinal plus one, so no type becomes 0 and the first constant
            // becomes 1. These keys differ from those the constructor reads, and icon and
            // activationMode are omitted, so this output cannot be parsed back by the constructor.
            o.put("actionType", (actionType == null ? -1 : actionType.ordinal()) + 1);
            o.put("actionString", actionString);
            o.put(ID, id);
            o.put(TEXT, text);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return o;
    }
}
