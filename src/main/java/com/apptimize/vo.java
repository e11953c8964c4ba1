package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vo implements lx {

    static final String a = vo.class.getSimpleName();

    private final NodeFactory o;
    private final ko d;
    private final hk i;
    private final WeakReference<View> j;
    private b_ f;
    final AttributeReader p;

    private Integer n;

    MatchCandidateSet b;

    Map<PropertyKey<?, ?, ?>, Object> k;
    private List<lx> l;

    private boolean m = false;
    private Integer e = null;
    private List<PropertyEntry> g = new ArrayList<PropertyEntry>();

    /* True if we are currently updating views. */
    boolean c = false;
    /* Properties for which a method hook is currently running. */
    private Set<PropertyKey<?, ?, ?>> h = new HashSet<PropertyKey<?, ?, ?>>();

    private static final String[] q;

    static {
        // Encoded text, decoded once when the class loads.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        q = decoded;
    }

    public vo(View view, b_ source, Integer index, NodeFactory nodeFactory) {
        this.j = new WeakReference<>(view);
        this.f = source;
        this.n = index;
        this.k = new HashMap<PropertyKey<?, ?, ?>, Object>();
        this.o = nodeFactory;
        this.p = nodeFactory.getAttributeReader();
        this.d = nodeFactory.getUiHelper();
        this.i = nodeFactory.getApplier();
        this.l = new ArrayList<lx>();
        this.b = MatchCandidateSet.create();
    }

    @Override
    public void h() {
        // Update state for this view and then refresh children.
        g();
        this.l = j();
    }

    @Override
    public void a(b_ source, Integer index) {
        // Update parent and index if not frozen.
        if (!this.m) {
            this.f = source;
            this.n = index;
        }

        // Recalculate selectors and state.
        g();
    }

    @Override
    public void e() {
        this.m = true;
    }

    private MatchCandidateSet o() {
        View view = j.get();
        if (view == null) {
            return MatchCandidateSet.create();
        }

        return this.f.c().search(c(view), new MatchContext(p, view, k));
    }

    @Override
    public void g() {
        final MatchCandidateSet state =
                o();
        a(state);
    }

    private void a(MatchCandidateSet state) {

        // If old and new state are empty, nothing to apply.
        if (this.b.isEmpty() && state.isEmpty()) {
            return;
        }

        // Keeping references to the matched nodes but push our changes down to all
        // children regardless of if they are part of the new node set.
        wn.b(q[3] + this.n + q[2] + this.b.collectActionEntries().size(), this.j.get());
        this.b = state;

        for (lx child : this.l) {
            child.g();
        }

        for (ActionEntry node : this.b.collectActionEntries()) {
            wn.a(q[1], node);
            i.a(node.getAction());
        }

        this.g = this.b.collectPropertyEntries();
        l();
        this.e = state.peekFirstKey();
    }

    @Override
    public JSONObject b() throws JSONException {
        return n();
    }

    protected List<lx> j() {
        List<lx> nodes = new ArrayList<lx>();
        View view = this.j.get();
        if (null == view) {
            return nodes;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
                if (o.accepts(viewGroup.getChildAt(i))) {
                    lx child = o.createNode(
                            viewGroup.getChildAt(i),
                            this,
                            i);
                    nodes.add(child);
                }
            }
        }
        return nodes;
    }

    @Override
    public void f() {
        final List<lx> oldChildren = this.l;

        this.l = j();

        final Set<b_> allNodes = new HashSet<b_>();
        a(allNodes);

        // Check for overriding any of our old children.
        for (lx oldChild : oldChildren) {
            oldChild.a(false, allNodes);
        }
    }

    @Override
    public void a(Set<b_> set) {
        for (lx child : l) {
            set.add(child);
            child.a(set);
        }
    }

    private JSONObject n() throws JSONException {
        d.c();
        View view = this.j.get();
        if (null == view) {
            return new JSONObject();
        }

        JSONObject json = d(view);

        JSONArray array = this.p.collectHooksForView(view);
        a(view, array);
        if (array.length() == 0) {
            ApptimizeLogger.debug(a, q[5] + view.getClass().getName());
        }

        JSONArray childrenJson = new JSONArray();
        for (b_ child : this.l) {
            childrenJson.put(child.b());
        }
        json.put(q[6], childrenJson);
        json.put(q[7], array);

        return json;
    }

    private void a(View view, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PropertyKey<?, ?, ?> key = this.p.findHook(view, json.getString(q[24]));
            Object value = this.k.containsKey(key) ? this.k.get(key) : json.get(q[22]);
            json.put(q[23], value);
        }
    }

    @Override
    public MatchCandidateSet c() {
        return this.b;
    }

    @Override
    public List<ScreenKey> a() {
        View view = j.get();
        if (null == view) {
            return new ArrayList<ScreenKey>();
        }

        List<ScreenKey> descriptors = f.a();
        descriptors.add(c(view));
        return descriptors;
    }

    protected ScreenKey c(View view)
    {
        return new ScreenKey(view.getClass(), q[18], n);
    }

    private JSONObject d(View view) throws JSONException {
        Point loc = pk.a(view);
        JSONObject json = new JSONObject();

        json.put(q[14], view.getLeft() + loc.x);
        json.put(q[13], view.getClass().getName());
        json.put(q[9], ScreenKey.toJson(this.a()));
        json.put(q[16], a(view));
        json.put(q[17], b(view));
        json.put(q[10], view.getWidth());
        json.put(q[12], view.getTop() + loc.y);
        json.put(q[15], view.getHeight());
        json.put(q[11], pk.b(view));
        if (view instanceof ViewGroup) {
            json.put(q[8], hz.a((ViewGroup) view));
        }
        return json;
    }

    private JSONObject b(View view) {
        return new v8(this, view);
    }

    protected JSONArray a(View view) {
        JSONArray array = new JSONArray();
        if (view.isClickable()) {
            array.put(q[19]);
        }
        return array;
    }

    @Override
    public void a(boolean cascade, Set<b_> retained) {
        // If we are frozen and not the result of a cascade, then do not clear overrides.
        if (this.m && !cascade) {
            return;
        }

        // Clear out overrides if we will not be reused later.
        if (! retained.contains(this)) {
            this.k();
        }

        for (b_ child : this.l) {
            child.a(false, retained);
        }
    }

    private void k() {
        this.a(Collections.<PropertyKey>emptySet());
    }

    private void a(Collection<PropertyKey> skipKeys) {
        d.a();

        final View view = j.get();
        if (null == view) {
            return;
        }

        boolean wasUpdating = c;
        c = true;
        try {
            for (Map.Entry<PropertyKey<?, ?, ?>, Object> override : this.k.entrySet()) {
                final PropertyKey key = override.getKey();

                if (skipKeys.contains(key)) {
                    continue;
                }

                boolean shouldApply = true;
                try {
                    shouldApply = !EqualityHelper.areEqual(key.getValue(view), override.getValue());
                } catch (PropertyException e) {
                    ApptimizeLogger.debug(a, q[21] + key.getName(), e);
                } catch (JSONException e) {
                    ApptimizeLogger.debug(a, q[20] + key.getName(), e);
                }

                try {
                    if (shouldApply) {
                        key.setValue(view, override.getValue());
                    }
                } catch (PropertyException e) {
                    throw rethrowUnchecked(e);
                }
            }
        } finally {
            c = wasUpdating;
        }
    }

    private void a(PropertyKey key) {
        if (!DeviceUtils.isOnMainThread()) {
            throw new IllegalStateException(q[0]);
        }
        if (!k.containsKey(key)) {
            return;
        }
        View view = j.get();
        if (view == null) {
            return;
        }

        d.d(new uo(this, key, view));
    }

    private void l() {
        View view = j.get();
        if (view == null) {
            return;
        }

        d.a(view, new uh(this, view));
    }

    @Override
    public void a(final PropertyKey key, Method nativeMethod) {
        if (c || h.contains(key)) {
            // Avoid reentrant hooks running during changes we made ourselves.
            return;
        }

        try {
            h.add(key);
            if (nx.g) {
                uf.a(key, nativeMethod);
            }
            a(key);
            g();
        } finally {
            h.remove(key);
        }
    }

    protected WeakReference<View> m() {
        return this.j;
    }

    @Override
    public void i() {
        for (PropertyEntry propertyEntry : this.g) {
            if (propertyEntry.getType().equals(q[25])) {
                i.a(propertyEntry.getChange());
            }
        }
    }

    @Override
    public void d() {
        for (PropertyEntry propertyEntry : this.g) {
            if (propertyEntry.getType().equals(q[4])) {
                i.a(propertyEntry.getChange());
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
