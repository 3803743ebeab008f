/*
 * A serializable metric: a short code naming its kind, plus its JSON body.
 */
package com.eltenix.core.data.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public interface Metric extends Serializable {

    String getMetricCode();

    JSONObject toJSON() throws JSONException;
}
