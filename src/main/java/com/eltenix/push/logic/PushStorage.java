/*
 * Serialized push state saved under the file name NAME: the game's custom icon names, a single
 * slot for a message waiting for the game, and the ids of pushes already seen. saveMessage
 * overwrites the slot, so only the latest message waits; after loadMessage the slot is empty.
 */
package com.eltenix.push.logic;

import com.eltenix.push.data.PushMessage;

import java.io.Serializable;
import java.util.HashSet;

public class PushStorage implements Serializable {

    public static final String NAME = "PushStorage";

    private static final long serialVersionUID = 1L;

    private String smallIcon;
    private String largeIcon;
    private PushMessage message;
    /**
     * Ids are only ever added here; nothing in this class removes one.
     */
    private HashSet<Integer> pushIds = new HashSet<Integer>();

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void saveMessage(PushMessage message) {
        this.message = message;
    }

    /** The kept message, handed on once. */
    public PushMessage loadMessage() {
        PushMessage result = message;
        message = null;
        return result;
    }

    public boolean isPushIdExist(int pushId) {
        return pushIds.contains(pushId);
    }

    public void addPushId(int pushId) {
        pushIds.add(pushId);
    }
}
