/*
 * Holds one version-4 experiment config read from JSON: its name, priority, groups and tags, its
 * targeting and trigger conditions, and four lists of child nodes. fromJson validates and parses
 * the config, and toJson writes it back. The child lists make it the root of a V4ConfigNode tree,
 * which the query methods walk with visitors. Each list is copied into an unmodifiable list at
 * construction, so the parsed object's lists cannot change afterwards.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V4ExperimentConfig extends AbstractV4ExperimentConfig implements ConditionSource, V4ConfigNode {
    private final int version;
    private final String name;
    private final int priority;
    private final List<String> tags;
    private final List<String> groups;
    private final Targeting targeting;
    private final TriggerSettings triggerSettings;
    private final List<ActionNode> actions;
    private final List<ScrollEventNode> scrollEvents;
    private final List<ExperimentNode> experiments;
    private final List<KeyEventNode> keyEvents;
    /**
     * Key and message strings, picked by index in the parse and write code.
     */
    private static final String[] strings;

    // The JSON keys and messages are stored masked and unmasked once when the class loads.
    static {
        final String[] masked = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""};
        final String[] plain = new String[masked.length];
        // Each character is XORed with a mask chosen by its position modulo 5; position 6, for
        // example, takes case 1, mask 1.
        for (int index = 0; index < masked.length; index++) {
            final char[] chars = masked[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            plain[index] = new String(chars).intern();
        }
        strings = plain;
    }

    /**
     * Placeholder instance: version and priority are -1, and every list, the targeting and the
     * trigger settings are null.
     */
    public V4ExperimentConfig() {
        this.version = -1;
        this.name = null;
        this.priority = -1;
        this.tags = null;
        this.groups = null;
        this.targeting = null;
        this.triggerSettings = null;
        this.actions = null;
        this.scrollEvents = null;
        this.experiments = null;
        this.keyEvents = null;
    }

    private V4ExperimentConfig(int version, String name, int priority,
            List<String> tags, List<String> groups, Targeting targeting,
            TriggerSettings triggerSettings, List<ActionNode> actions, List<ScrollEventNode> scrollEvents,
            List<ExperimentNode> experiments, List<KeyEventNode> keyEvents) {
        this.version = version;
        this.name = name;
        this.priority = priority;
        // Each list is copied before wrapping, so later changes to the caller's list do not show
        // here; passing a null list throws NullPointerException.
        this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
        this.targeting = targeting;
        this.triggerSettings = triggerSettings;
        this.actions = Collections.unmodifiableList(new ArrayList<>(actions));
        this.scrollEvents = Collections.unmodifiableList(new ArrayList<>(scrollEvents));
        this.experiments = Collections.unmodifiableList(new ArrayList<>(experiments));
        this.keyEvents = Collections.unmodifiableList(new ArrayList<>(keyEvents));
    }

    public static V4ExperimentConfig fromJson(JSONObject obj, SessionContext context) throws ValidationException, JSONException {
        // getInt throws JSONException when the field is missing or not a number, and any version
        // other than 4 is rejected with ValidationException.
        final int version = obj.getInt(strings[21]);
        if (version != 4) {
            throw new ValidationException(strings[9]);
        }
        final String name = obj.getString(strings[12]);
        // A missing name already throws in getString; this check rejects an empty one.
        if ((name == null) || "".equals(name)) {
            throw new ValidationException(strings[11]);
        }
        // Priority is required, with no range check.
        final int priority = obj.getInt(strings[10]);

        // Note: We don't error-check tags; we'll accept anything we can find.
        final List<String> tags = new ArrayList<>();
        final JSONArray tagsArray = obj.optJSONArray(strings[13]);
        if (tagsArray != null) {
            for (int i = 0; i != tagsArray.length(); ++i) {
                tags.add(tagsArray.getString(i));
            }
        }

        final List<String> groups = new ArrayList<>();
        // Groups are required: getJSONArray throws when the array is absent, each entry must be
        // non-empty, and an empty array fails at the size check below.
        final JSONArray groupsArray = obj.getJSONArray(strings[20]);
        for (int i = 0; i != groupsArray.length(); ++i) {
            final String group = groupsArray.getString(i);
            if ((group == null) || "".equals(group)) {
                throw new ValidationException(strings[14]);
            }
            groups.add(group);
        }
        if (groups.size() == 0) {
            throw new ValidationException(strings[15]);
        }

        // Targeting and trigger settings read their own keys from the same top-level object,
        // sharing the SessionContext.
        final Targeting targeting = Targeting.fromJson(obj, context);
        final TriggerSettings triggerSettings = TriggerSettings.fromJson(obj, context);

        final List<ActionNode> actions = new ArrayList<>();
        // This array and the three below are optional: an absent key leaves an empty list, while
        // an element that is not a JSON object makes getJSONObject throw.
        final JSONArray actionsArray = obj.optJSONArray(strings[18]);
        if (actionsArray != null) {
            for (int i = 0; i != actionsArray.length(); ++i) {
                actions.add(ActionNode.fromJson(actionsArray.getJSONObject(i), context));
            }
        }

        final List<ScrollEventNode> scrollEvents = new ArrayList<>();
        final JSONArray scrollArray = obj.optJSONArray(strings[17]);
        if (scrollArray != null) {
            for (int i = 0; i != scrollArray.length(); ++i) {
                scrollEvents.add(ScrollEventNode.fromJson(scrollArray.getJSONObject(i), context));
            }
        }

        final List<ExperimentNode> experiments = new ArrayList<>();
        final JSONArray experimentsArray = obj.optJSONArray(strings[19]);
        if (experimentsArray != null) {
            for (int i = 0; i < experimentsArray.length(); ++i) {
                experiments.add(
                        ExperimentNode.fromJson(experimentsArray.getJSONObject(i), context));
            }
        }

        final List<KeyEventNode> keyEvents = new ArrayList<>();
        final JSONArray keyArray = obj.optJSONArray(strings[16]);
        if (keyArray != null) {
            for (int i = 0; i < keyArray.length(); ++i) {
                keyEvents.add(KeyEventNode.fromJson(keyArray.getJSONObject(i), context));
            }
        }

        // Reached only after every check above has passed, so a partly valid config is never
        // built.
        return new V4ExperimentConfig(
                version, name, priority, tags, groups, targeting, triggerSettings, actions, scrollEvents,
                experiments, keyEvents);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Version, name, priority and groups are always written; tags and the four node lists are
        // written only when non-empty.
        final JSONObject obj = new JSONObject();
        obj.put(strings[6], version);
        obj.put(strings[2], name);
        obj.put(strings[4], priority);
        // Skipping empty lists still round-trips, because fromJson reads an absent optional array
        // as an empty list. A config with no scroll events writes no scroll key and parses back
        // with an empty scrollEvents.
        if (!tags.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (String tag : tags) {
                array.put(tag);
            }
            obj.put(strings[7], array);
        }
        final JSONArray groupsArray = new JSONArray();
        for (String group : groups) {
            groupsArray.put(group);
        }
        obj.put(strings[5], groupsArray);
        // Targeting and trigger settings add their keys to this same object, and TriggerSettings
        // writes its array even when it is empty.
        targeting.writeTo(obj);
        triggerSettings.writeTo(obj);
        if (!actions.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (ActionNode action : actions) {
                array.put(action.toJson());
            }
            obj.put(strings[8], array);
        }
        if (!scrollEvents.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (ScrollEventNode event : scrollEvents) {
                array.put(event.toJson());
            }
            obj.put(strings[1], array);
        }
        if (!experiments.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (ExperimentNode config : experiments) {
                array.put(config.toJson());
            }
            obj.put(strings[3], array);
        }
        if (!keyEvents.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (KeyEventNode event : keyEvents) {
                array.put(event.toJson());
            }
            obj.put(strings[0], array);
        }
        return obj;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * The lists returned by these getters are unmodifiable, so callers cannot change the config
     * through them.
     */
    @Override
    public List<String> getGroups() {
        return groups;
    }

    /**
     * Filters and triggers come from the nested Targeting and TriggerSettings, not from fields of
     * this class.
     */
    @Override
    public List<RuleCondition> getFilters() {
        return targeting.getFilters();
    }

    @Override
    public List<RuleCondition> getTriggers() {
        return triggerSettings.getTriggers();
    }

    public List<KeyEventNode> getKeyEvents() {
        return keyEvents;
    }

    public List<ScrollEventNode> getScrollEvents() {
        return scrollEvents;
    }

    /**
     * Runs a V4ConfigWalker with visitor on over this tree. The visitor writes into result, so the
     * return is null unless it set a value.
     */
    public mh a(long elapsed) {
        AtomicReference<mh> result = new AtomicReference<mh>();
        accept(new V4ConfigWalker(new on(this, elapsed, result)));
        return result.get();
    }

    /**
     * Walks the tree with a V4ConfigFullWalker and returns the list the j8 visitor filled; the
     * list is empty if the visitor added nothing.
     */
    @Override
    public List<lo> f() {
        ArrayList<lo> result = new ArrayList<lo>();
        accept(new V4ConfigFullWalker(new j8(this, result)));
        return result;
    }

    public List<ExperimentNode> getExperiments() {
        return experiments;
    }

    /**
     * Same pattern as f, with visitor j_ collecting into a fresh list.
     */
    public List<mh> l() {
        ArrayList<mh> result = new ArrayList<mh>();
        accept(new V4ConfigFullWalker(new j_(this, result)));
        return result;
    }

    /**
     * Same pattern again, with visitor jp.
     */
    public List<lf> k() {
        ArrayList<lf> result = new ArrayList<lf>();
        accept(new V4ConfigFullWalker(new jp(this, result)));
        return result;
    }

    /**
     * Overload resolution picks the visitor's visit(V4ExperimentConfig) for this root node.
     */
    @Override
    public boolean accept(V4ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    /**
     * Children come in a fixed order: actions, scroll events, experiments, then key events.
     * V4ConfigChildWalker stops at the first child whose accept returns false, so the children
     * after it in this order are then skipped. A new unmodifiable list is built on each call.
     */
    @Override
    public List<V4ConfigNode> getChildren() {
        final List<V4ConfigNode> result = new ArrayList<>();
        result.addAll(actions);
        result.addAll(scrollEvents);
        result.addAll(experiments);
        result.addAll(keyEvents);
        return Collections.unmodifiableList(result);
    }
}
