/*
 * Keeps named task inputs in a HashMap; put returns this so calls chain, and get gives null for an
 * absent key.
 */
package com.calrafen.tools.task;

import java.util.HashMap;

/**
 * Named parameters handed to a GenericTask's execute.
 */
public class TaskParams {
    private final HashMap<String, Object> mParams = new HashMap<String, Object>();

    public TaskParams put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public Object get(String key) {
        return mParams.get(key);
    }
}
