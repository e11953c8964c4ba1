package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// A rule reported in a RulesRecord: its id and the id of what owns it; -1 when unknown.
public class Rule implements Serializable {
    private final long id;
    private final long ownerId;

    public Rule(long id, long ownerId) {
        this.id = id;
        this.ownerId = ownerId;
    }

    public long getId() {
        return id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("", id).put("", ownerId);
    }
}
