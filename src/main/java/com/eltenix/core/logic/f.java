/*
 * Serializable map of values by key; GetJson wraps the entries in a new JSONObject.
 */
package com.eltenix.core.logic;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game's users storage: its values by key.
 */
public class f extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public JSONObject GetJson() {
        return new JSONObject(this);
    }
}
