/*
 * Metric "pt" carrying the push registration token; RegisterForPushTest reads the token back from
 * the "pt" array that getPushData returns after init.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenSend implements Metric {

    private static final long serialVersionUID = 1L;

    private final String token;

    public TokenSend(String token) {
        this.token = token;
    }

    @Override
    public String getMetricCode() {
        return "pt";
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("token", token);
        return o;
    }
}
