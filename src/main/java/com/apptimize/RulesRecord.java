/*
 * Event record holding a version, a set of target ids and a list of rules, all captured from the
 * builder at construction. The field output writes the version and the ids, then only the rules
 * whose id and owner id are both not -1. It leaves out the rules key entirely when no rule
 * qualifies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RulesRecord extends SerializableEvent {
    /**
     * Decoded once at class load and used only as the key for the emitted rules array.
     */
    private static final String rulesKey = decode("");
    private final int version;
    private final Set<Long> targetIds;
    private final List<Rule> rules;

    // Reverses the XOR encoding applied to the key string.
    private static String decode(String encoded) {
        // The key repeats every five characters, and applying the same XOR again restores the
        // input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public static RulesBuilder<?> createDefault() {
        return new DefaultRulesBuilder(BuilderContext.RULES);
    }

    protected RulesRecord(RulesBuilder<?> builder) {
        super(builder);
        this.version = RulesBuilder.getVersion(builder);
        // The target ids are copied and wrapped read-only. The rules list is copied but stays
        // mutable inside this record.
        this.targetIds = Collections.unmodifiableSet(new HashSet<Long>(RulesBuilder.getTargetIds(builder)));
        this.rules = new ArrayList<>(RulesBuilder.getRules(builder));
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", this.version);
        object.put("", new JSONArray(targetIds));

        JSONArray emittedRules = new JSONArray();
        
        // Example: rules (id 4, owner 9) and (id 4, owner -1) emit only the first. If every rule
        // has a -1, no rules key is written at all.
        for (final Rule rule : rules) {
            // skip rules that have an id of -1
            if (!(rule.getId() == -1 || rule.getOwnerId() == -1)) {
                emittedRules.put(rule.toJson());
            }
        }
        if (emittedRules.length() > 0) {
            object.put(rulesKey, emittedRules);
        }
    }
}
