/*
 * A config-tree leaf that keeps the JSON object it was read from and returns that same object
 * unchanged from toJson.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// Child node of V4ExperimentConfig, kept as the JSON object it was read from.
public final class KeyEventNode implements V4ConfigNode {
    private final JSONObject json;

    private KeyEventNode(JSONObject json) {
        this.json = json;
    }

    static KeyEventNode fromJson(JSONObject obj, SessionContext context) {
        // The context is ignored, and the object is kept by reference.
        return new KeyEventNode(obj);
    }

    JSONObject toJson() {
        return json;
    }

    @Override
    public boolean accept(V4ConfigVisitor visitor) {
        // Returns whatever the visitor's visit method returns for this node.
        return visitor.visit(this);
    }

    @Override
    public List<V4ConfigNode> getChildren() {
        // Returns an empty list because this node has no children.
        return Collections.emptyList();
    }
}
