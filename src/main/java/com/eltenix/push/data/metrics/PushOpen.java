/*
 * Metric "po" recording that the push with pushId was opened and, for a button tap, which button;
 * OpenPushTest reads it back under "po" from getPushData.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONException;
import org.json.JSONObject;

public class PushOpen implements Metric {

    private static final long serialVersionUID = 1L;

    private final int pushId;
    private final String buttonId;

    public PushOpen(int pushId, String buttonId) {
        this.pushId = pushId;
        this.buttonId = buttonId;
    }

    @Override
    public String getMetricCode() {
        return "po";
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("pushId", pushId);
        // JSONObject.put with a null value removes the key, so an open without a button has no
        // buttonId field.
        o.put("buttonId", buttonId);
        return o;
    }
}
