package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cp extends c8 implements ConditionSource, is {
    private final int k;
    private final String c;
    private final int e;
    private final List<String> g;
    private final List<String> b;
    private final Targeting a;
    private final TriggerSettings d;
    private final List<b8> i;
    private final List<dy> j;
    private final List<g8> h;
    private final List<aa> f;
    private static final String[] l;

    // The JSON keys and messages are stored masked and unmasked once when the class loads.
    static {
        final String[] masked = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""};
        final String[] plain = new String[masked.length];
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
        l = plain;
    }

    public cp() {
        this.k = -1;
        this.c = null;
        this.e = -1;
        this.g = null;
        this.b = null;
        this.a = null;
        this.d = null;
        this.i = null;
        this.j = null;
        this.h = null;
        this.f = null;
    }

    private cp(int version, String name, int priority,
            List<String> tags, List<String> groups, Targeting triggers,
            TriggerSettings filters, List<b8> actions, List<dy> scrollEvents,
            List<g8> experiments, List<aa> keyEvents) {
        this.k = version;
        this.c = name;
        this.e = priority;
        this.g = Collections.unmodifiableList(new ArrayList<>(tags));
        this.b = Collections.unmodifiableList(new ArrayList<>(groups));
        this.a = triggers;
        this.d = filters;
        this.i = Collections.unmodifiableList(new ArrayList<>(actions));
        this.j = Collections.unmodifiableList(new ArrayList<>(scrollEvents));
        this.h = Collections.unmodifiableList(new ArrayList<>(experiments));
        this.f = Collections.unmodifiableList(new ArrayList<>(keyEvents));
    }

    public static cp b(JSONObject obj, SessionContext context) throws ValidationException, JSONException {
        final int version = obj.getInt(l[21]);
        if (version != 4) {
            throw new ValidationException(l[9]);
        }
        final String name = obj.getString(l[12]);
        if ((name == null) || "".equals(name)) {
            throw new ValidationException(l[11]);
        }
        final int priority = obj.getInt(l[10]);

        // Note: We don't error-check tags; we'll accept anything we can find.
        final List<String> tags = new ArrayList<>();
        final JSONArray tagsArray = obj.optJSONArray(l[13]);
        if (tagsArray != null) {
            for (int i = 0; i != tagsArray.length(); ++i) {
                tags.add(tagsArray.getString(i));
            }
        }

        final List<String> groups = new ArrayList<>();
        final JSONArray groupsArray = obj.getJSONArray(l[20]);
        for (int i = 0; i != groupsArray.length(); ++i) {
            final String group = groupsArray.getString(i);
            if ((group == null) || "".equals(group)) {
                throw new ValidationException(l[14]);
            }
            groups.add(group);
        }
        if (groups.size() == 0) {
            throw new ValidationException(l[15]);
        }

        final Targeting triggers = Targeting.fromJson(obj, context);
        final TriggerSettings filters = TriggerSettings.fromJson(obj, context);

        final List<b8> actions = new ArrayList<>();
        final JSONArray actionsArray = obj.optJSONArray(l[18]);
        if (actionsArray != null) {
            for (int i = 0; i != actionsArray.length(); ++i) {
                actions.add(b8.a(actionsArray.getJSONObject(i), context));
            }
        }

        final List<dy> scrollEvents = new ArrayList<>();
        final JSONArray scrollArray = obj.optJSONArray(l[17]);
        if (scrollArray != null) {
            for (int i = 0; i != scrollArray.length(); ++i) {
                scrollEvents.add(dy.a(scrollArray.getJSONObject(i), context));
            }
        }

        final List<g8> experiments = new ArrayList<>();
        final JSONArray experimentsArray = obj.optJSONArray(l[19]);
        if (experimentsArray != null) {
            for (int i = 0; i < experimentsArray.length(); ++i) {
                experiments.add(
                        g8.a(experimentsArray.getJSONObject(i), context));
            }
        }

        final List<aa> keyEvents = new ArrayList<>();
        final JSONArray keyArray = obj.optJSONArray(l[16]);
        if (keyArray != null) {
            for (int i = 0; i < keyArray.length(); ++i) {
                keyEvents.add(aa.a(keyArray.getJSONObject(i), context));
            }
        }

        return new cp(
                version, name, priority, tags, groups, triggers, filters, actions, scrollEvents,
                experiments, keyEvents);
    }

    @Override
    public JSONObject e() throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put(l[6], k);
        obj.put(l[2], c);
        obj.put(l[4], e);
        if (!g.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (String tag : g) {
                array.put(tag);
            }
            obj.put(l[7], array);
        }
        final JSONArray groupsArray = new JSONArray();
        for (String group : b) {
            groupsArray.put(group);
        }
        obj.put(l[5], groupsArray);
        a.writeTo(obj);
        d.writeTo(obj);
        if (!i.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (b8 action : i) {
                array.put(action.c());
            }
            obj.put(l[8], array);
        }
        if (!j.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (dy event : j) {
                array.put(event.f());
            }
            obj.put(l[1], array);
        }
        if (!h.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (g8 config : h) {
                array.put(config.c());
            }
            obj.put(l[3], array);
        }
        if (!f.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (aa event : f) {
                array.put(event.c());
            }
            obj.put(l[0], array);
        }
        return obj;
    }

    @Override
    public int g() {
        return e;
    }

    @Override
    public List<String> c() {
        return b;
    }

    @Override
    public List<RuleCondition> getFilters() {
        return a.getFilters();
    }

    @Override
    public List<RuleCondition> getTriggers() {
        return d.getTriggers();
    }

    public List<aa> j() {
        return f;
    }

    public List<dy> i() {
        return j;
    }

    public mh a(long elapsed) {
        AtomicReference<mh> result = new AtomicReference<mh>();
        a(new pi(new on(this, elapsed, result)));
        return result.get();
    }

    @Override
    public List<lo> f() {
        ArrayList<lo> result = new ArrayList<lo>();
        a(new gt(new j8(this, result)));
        return result;
    }

    public List<g8> h() {
        return h;
    }

    public List<mh> l() {
        ArrayList<mh> result = new ArrayList<mh>();
        a(new gt(new j_(this, result)));
        return result;
    }

    public List<lf> k() {
        ArrayList<lf> result = new ArrayList<lf>();
        a(new gt(new jp(this, result)));
        return result;
    }

    @Override
    public boolean a(vb visitor) {
        return visitor.a(this);
    }

    @Override
    public List<is> d() {
        final List<is> result = new ArrayList<>();
        result.addAll(i);
        result.addAll(j);
        result.addAll(h);
        result.addAll(f);
        return Collections.unmodifiableList(result);
    }
}
