/*
 * Bundle of the inputs that targeting rules read: a key-value store, attribute maps, flags,
 * actions, segments, a mode and a sequence number. The fields are final, but the maps are held by
 * reference, not copied, so later changes to them show through. forSequence copies every reference
 * into a new context with only the sequence changed. This lets one snapshot be evaluated under
 * several sequence numbers.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Snapshot of the state that targeting rules read.
class EvaluationContext {
    private final KeyValueStore store;
    private final Map<String, Object> attributes;
    private final Map<String, Object> allAttributes;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> actions;
    private final Map<String, Set<String>> segments;
    private final EvaluationMode mode;
    private final int sequence;

    EvaluationContext(KeyValueStore store, Map<String, Object> attributes, Map<String, Object> allAttributes,
                      Map<String, Boolean> flags, List<Map<String, Object>> actions,
                      Map<String, Set<String>> segments, EvaluationMode mode, int sequence) {
        this.store = store;
        this.attributes = attributes;
        this.allAttributes = allAttributes;
        this.flags = flags;
        this.actions = actions;
        this.segments = segments;
        this.mode = mode;
        this.sequence = sequence;
    }

    EvaluationContext forSequence(int sequence) {
        // Every field except the sequence is shared with this context; nothing is deep-copied.
        return new EvaluationContext(store, attributes, allAttributes, flags, actions, segments, mode, sequence);
    }

    KeyValueStore getKeyValueStore() {
        return store;
    }

    /**
     * Asks the store on each call instead of keeping its own copy.
     */
    Map<String, Object> getUrlValues() {
        return store.getAll();
    }

    /**
     * Returns the map passed as attributes, not allAttributes.
     */
    Map<String, Object> getUrlParameters() {
        return attributes;
    }

    Map<String, Object> getAllAttributes() {
        return allAttributes;
    }

    Map<String, Boolean> getFlags() {
        return flags;
    }

    Map<String, Set<String>> getSegments() {
        return segments;
    }

    /**
     * Returns the sequence number given to the constructor or to forSequence.
     */
    int getAlgorithmId() {
        return sequence;
    }
}
