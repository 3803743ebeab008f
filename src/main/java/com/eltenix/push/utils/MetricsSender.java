/*
 * Keeps Metric objects in a persisted list and drains them into one JSON payload.
 * saveMetricToStorage appends a metric, as PushClickReceiver does with PushOpen. getPushDataToSend
 * groups the stored metrics by code and then empties the stored list, so each metric is handed out
 * only once.
 */
package com.eltenix.push.utils;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.IOUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsSender {

    private static final String NAME = "MetricsSender";

    /**
     * Returns null when nothing is stored or serialization fails; on failure the list is not
     * cleared, so the metrics remain for the next call. For example, two "po" metrics and one "pt"
     * give {"po":[…,…],"pt":[…]} with no "pr" key. Metrics with any other code are never included
     * and are discarded when the list is cleared.
     */
    public static String getPushDataToSend(Context context) {
        ArrayList<Metric> metrics = IOUtils.loadStorage(context, ArrayList.class, NAME);

        if (metrics.size() > 0) {
            try {
                JSONObject data = new JSONObject();

                JSONArray po = new JSONArray();
                for (Metric metric : metrics) {
                    if (metric.getMetricCode().equals("po")) {
                        po.put(metric.toJSON());
                    }
                }
                if (po.length() > 0) {
                    data.put("po", po);
                }

                JSONArray pr = new JSONArray();
                for (Metric metric : metrics) {
                    if (metric.getMetricCode().equals("pr")) {
                        pr.put(metric.toJSON());
                    }
                }
                if (pr.length() > 0) {
                    data.put("pr", pr);
                }

                JSONArray pt = new JSONArray();
                for (Metric metric : metrics) {
                    if (metric.getMetricCode().equals("pt")) {
                        pt.put(metric.toJSON());
                    }
                }
                if (pt.length() > 0) {
                    data.put("pt", pt);
                }

                // The list is saved empty before returning, so the caller alone holds the returned
                // data.
                metrics.clear();
                IOUtils.saveStorage(context, metrics, NAME);

                return data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * This is a load, append and save cycle, so metrics keep their arrival order in storage.
     */
    public static void saveMetricToStorage(Context context, Metric m) {
        ArrayList<Metric> metrics = IOUtils.loadStorage(context, ArrayList.class, NAME);
        metrics.add(m);
        IOUtils.saveStorage(context, metrics, NAME);
    }

}
