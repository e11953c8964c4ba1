/*
 * Base class for events that serialise to JSON. The constructor copies the shared fields (kind,
 * id, timestamps, sequence number, offset and properties) from a builder. toJson writes those
 * fields and then calls the subclass's writeFields, while toSummaryJson writes only the kind label
 * followed by writeSummary. Static helpers read single fields back out of stored event JSON and
 * strip one key from a batch of events.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerializableEvent {
    private static final String className = SerializableEvent.class.getSimpleName();
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    public final BuilderContext kind;
    public final String id;
    private final long offset;
    /**
     * An unmodifiable copy made in the constructor, so changes to the builder afterwards don't
     * reach the event.
     */
    private final Map<String, Object> properties;
    private final long sequenceNumber;
    public final long timestamp;
    private final long elapsed;
    private final long sessionTime;

    // Decodes an XOR-masked string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * getLong throws JSONException if the key is missing or its value cannot be read as a number.
     */
    public static long readTimestamp(JSONObject json) throws JSONException {
        return json.getLong(strings[0]);
    }

    static long readDuration(JSONObject json) throws JSONException {
        return json.getLong(strings[13]);
    }

    /**
     * A missing key or a non-object value yields a new empty mutable map rather than null.
     */
    static Map<String, Object> readProperties(JSONObject json) throws JSONException {
        JSONObject properties = json.optJSONObject(strings[11]);
        if (properties != null) {
            return ValueComparator.toMap(properties);
        }
        return new HashMap();
    }

    /**
     * optString returns an empty string for a missing key, and an empty result is turned into
     * null, so both a missing key and an empty value give null.
     */
    public static String readString(JSONObject json) {
        String value = json.optString(strings[1]);
        if (value == null || value.length() != 0) {
            return value;
        }
        return null;
    }

    /**
     * Removes the same key from each event in place, and events that lack the key are left as they
     * are.
     */
    public static void removeKeys(List<JSONObject> events) {
        int flag = SerializableEvent.flag;
        for (JSONObject event : events) {
            event.remove(strings[2]);
            if (flag != 0) {
                break;
            }
        }
    }

    protected abstract void writeFields(JSONObject target) throws JSONException;

    // Shared control flag; record loops stop after one element when it is non-zero
    public static int flag;

    /**
     * Subclass fields are written last, so a subclass key that matches a base key overwrites the
     * base value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(strings[4], this.timestamp);
        result.put(strings[5], this.sessionTime);
        result.put(strings[9], this.sequenceNumber);
        result.put(strings[8], this.elapsed);
        result.put(strings[6], this.offset);
        result.put(strings[3], new JSONObject(this.properties));
        result.put(strings[10], this.kind.getLabel());
        // The id is left out when it is null or empty, instead of being written as an empty value.
        if (this.id != null && this.id.length() > 0) {
            result.put(strings[7], this.id);
        }
        writeFields(result);
        return result;
    }

    public JSONObject toSummaryJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(strings[12], this.kind.getLabel());
        writeSummary(result);
        return result;
    }

    /**
     * By default the summary carries the full subclass fields, while the base fields appear only
     * in toJson.
     */
    protected void writeSummary(JSONObject target) throws JSONException {
        writeFields(target);
    }

    /**
     * Each field is read from the builder exactly once, and all fields are final from then on.
     */
    protected SerializableEvent(BaseBuilder<?, ?> builder) {
        this.kind = builder.getKind();
        this.id = BaseBuilder.getId(builder);
        this.timestamp = BaseBuilder.getTimestamp(builder);
        this.sessionTime = BaseBuilder.getSessionTime(builder);
        this.sequenceNumber = BaseBuilder.getSequenceNumber(builder);
        this.elapsed = builder.getElapsed();
        this.offset = builder.getOffset();
        this.properties = Collections.unmodifiableMap(new HashMap(builder.getProperties()));
    }
}
