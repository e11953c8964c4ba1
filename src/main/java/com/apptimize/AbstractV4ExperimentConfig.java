/*
 * Abstract contract for an experiment config: its JSON form, an int priority and a list of group
 * names, all supplied by subclasses.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractV4ExperimentConfig {
    public abstract JSONObject toJson() throws JSONException;

    public abstract int getPriority();

    public abstract List<String> getGroups();

    public abstract List<lo> f();
}
