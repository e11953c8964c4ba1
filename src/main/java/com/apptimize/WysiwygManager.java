/*
 * Serves as node factory and adapter listener for the editor's view trees. Editor data is parsed
 * into path entries and loaded into one shared candidate set. Each bound activity gets a
 * ViewBinding whose root ViewNode, built through node and createNode, searches that set level by
 * level. setProperty writes a value to a view through its property key, saves the first value seen
 * in originals and records the override on the view's node. restore writes the saved values back
 * and empties originals, and stop and refresh run their work through the activity tracker's post.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Live visual-editor session: the server's editor commands, the view-node trees of bound activities matched against
// the candidate paths, the property changes made on matching views (restored when cleared), and screenshots.
class WysiwygManager implements NodeFactory, AdapterViewListener {
    private static final String TAG = WysiwygManager.class.getSimpleName();
    // Editor data: {"changes": [{"path": [[activity class], [view class, index], ...], "property": name, "value": v}]}
    private static final String CHANGES = "changes";
    private static final String PATH = "path";
    private static final String PROPERTY = "property";
    private static final String VALUE = "value";
    static boolean skipLoops;
    /**
     * Both fields name this same instance.
     */
    final WysiwygManager experimentController = this;
    final WysiwygManager styleManager = this;
    final ActivityTracker activityDispatcher;
    /**
     * One set shared by every binding. parse results are loaded into it with update, and stop
     * loads an empty list.
     */
    final MatchCandidateSet candidates = MatchCandidateSet.create();
    private final List<ViewBinding> bindings = new ArrayList<>();
    private final ServerSyncManager sync;
    private final Dispatcher dispatcher;
    private final AttributeReader reader = new AttributeReader();
    private final UiThreadHelper uiHelper = new UiThreadHelper();
    private final ScreenshotManager screenshots;
    /**
     * Weak keys let collected views drop out. The ViewNode values reach their views only through a
     * WeakReference, so they do not keep their keys alive.
     */
    private final Map<View, ViewNode> nodes = new WeakHashMap<>();
    /**
     * Holds the value each property had before the first setProperty on a view, which restore
     * writes back.
     */
    private final Map<View, Map<PropertyKey<?, ?, ?>, Object>> originals = new WeakHashMap<>();
    /**
     * Adapters already hooked, held weakly, so each adapter gets one listener however many nodes
     * show it.
     */
    private final Set<Adapter> watched = Collections.newSetFromMap(new WeakHashMap<Adapter, Boolean>());
    final AdapterViewHooks adapterHooks;
    /**
     * The view whose node is being built. node sets it before the ViewNode constructor calls
     * getApplier, which binds the applier to this view.
     */
    private View creating;
    private JSONObject experiments;

    /**
     * Needs Apptimize.listenerHub to be set already, because the image property takes its context.
     * The reader reports setter calls to this object, which forwards them to the view's node.
     */
    WysiwygManager(ActivityTracker activityDispatcher, ServerSyncManager sync, Dispatcher dispatcher) {
        this.activityDispatcher = activityDispatcher;
        this.sync = sync;
        this.dispatcher = dispatcher;
        this.screenshots = new ScreenshotManager(sync, this);
        TextProperty text = new TextProperty();
        reader.setListener(this);
        adapterHooks = new AdapterViewHooks(this, Apptimize.core);
        reader.registerAndBind(new PropertyKey<TextView, CharSequence, String>("text", text, text));
        ImageProperty image = new ImageProperty(Apptimize.listenerHub.getContext());
        reader.registerAndBind(new PropertyKey<ImageView, Drawable, Object>(ImageProperty.NAME, image, image));
        sync.setListener(new JsonEventRelay(this));
    }

    /**
     * The copy is made under the lock, so callers can iterate while stop or bind change the list.
     */
    synchronized List<ViewBinding> getBindings() {
        return new ArrayList<>(bindings);
    }

    synchronized void addBinding(ViewBinding binding) {
        bindings.add(binding);
    }

    synchronized void createExperiments(JSONObject message) {
        experiments = message;
    }

    void restartExperiments() {
        refresh();
    }

    // Ends the editor session: its changes are undone and its bindings dropped.
    void stop() {
        // Runs through the activity tracker. The candidates are emptied first. restore then writes
        // back the saved values while nodes still maps views to their nodes, and only after that
        // are the nodes forgotten.
        activityDispatcher.post(new ActivityCallback() {
            @Override
            public void run(Activity activity) {
                synchronized (WysiwygManager.this) {
                    experiments = null;
                    bindings.clear();
                }
                candidates.update(Collections.<PathEntry>emptyList());
                restore();
                nodes.clear();
            }
        });
    }

    void updateStyles(JSONObject message) {
        // The first key of the current candidate set is passed on as the version, together with
        // the parsed entries.
        Integer version = candidates.peekFirstKey();
        new StyleUpdateTask(this, version, parse(message)).run();
    }

    // Matches the bound view trees again and sends a screenshot of the current activity.
    void refresh() {
        activityDispatcher.post(new ActivityCallback() {
            @Override
            public void run(Activity activity) {
                for (ViewBinding binding : getBindings()) {
                    binding.rebindStore(candidates);
                }
                // The screenshot is captured after every binding has been refreshed against the
                // candidates.
                screenshots.capture(activity);
            }
        });
    }

    void applyWysiwygData(Activity activity, JSONObject data) {
        // Earlier edits are undone and originals emptied before the new data replaces the
        // candidates.
        restore();
        candidates.update(parse(data));
        // A binding created here is already refreshed once, and the loop then refreshes every
        // binding, including this one.
        bind(activity);
        for (ViewBinding binding : getBindings()) {
            binding.rebindStore(candidates);
        }
    }

    void track(Activity activity, JSONObject message) {
        sync.sendMessage(message);
    }

    JSONArray viewTree(Activity activity) throws JSONException {
        return new JSONArray().put(bind(activity).toJson());
    }

    /**
     * Reuses the binding whose weakly held activity is this exact instance; bindings whose
     * activity was collected never match.
     */
    private ViewBinding bind(Activity activity) {
        for (ViewBinding binding : getBindings()) {
            if (binding.activity.get() == activity) {
                return binding;
            }
        }
        ViewBinding binding = new ViewBinding(this, activity);
        addBinding(binding);
        binding.rebindStore(candidates);
        return binding;
    }

    /**
     * A missing changes array gives an empty list. Each path step becomes a ScreenKey of the named
     * class, with the step's second element as index when present; for example
     * ["android.widget.TextView", 2] gives (TextView, 2), and a one-element step gets a null
     * index. Each change becomes one PathEntry holding a single PropertyEntry of empty type. A
     * change with bad JSON or an unknown class is logged and skipped.
     */
    private List<PathEntry> parse(JSONObject data) {
        List<PathEntry> entries = new ArrayList<>();
        JSONArray changes = data.optJSONArray(CHANGES);
        for (int i = 0; changes != null && i < changes.length(); i++) {
            try {
                JSONObject change = changes.getJSONObject(i);
                JSONArray steps = change.getJSONArray(PATH);
                List<ScreenKey> path = new ArrayList<>();
                for (int s = 0; s < steps.length(); s++) {
                    JSONArray step = steps.getJSONArray(s);
                    path.add(new ScreenKey(Class.forName(step.getString(0)), null, step.length() > 1 ? step.getInt(1) : null));
                }
                entries.add(new PathEntry(path, Collections.<MatchItem>singletonList(
                        new PropertyEntry("", change.getString(PROPERTY), change.get(VALUE)))));
            } catch (JSONException | ClassNotFoundException e) {
                ApptimizeLogger.warning(TAG, e.toString(), e);
            }
        }
        return entries;
    }

    // Main thread: sets the property on a view of the current trees, keeping its first value for restore().
    void setProperty(View view, String property, Object value) {
        // Nothing happens unless the view has a node and the reader knows the property.
        ViewNode node = nodes.get(view);
        PropertyKey<?, ?, ?> key = reader.findHook(view, property);
        if (node == null || key == null) {
            return;
        }
        try {
            Map<PropertyKey<?, ?, ?>, Object> saved = originals.get(view);
            if (saved == null) {
                saved = new HashMap<>();
                originals.put(view, saved);
            }
            // Only the first value is saved, so later calls on the same key keep the value from
            // before any edit.
            if (!saved.containsKey(key)) {
                saved.put(key, key.getValue(view));
            }
            node.overrides.put(key, value);
            // Suppresses the node's onPropertySet while this write fires the setter hook. The
            // finally block resets it to false, not to its earlier value.
            node.updating = true;
            // When the current value already equals the new one, the write is skipped.
            if (!EqualityHelper.areEqual(key.getValue(view), value)) {
                key.setValue(view, value);
            }
        } catch (PropertyException | JSONException e) {
            // A failed read or write is only logged, and the override stays recorded on the node.
            ApptimizeLogger.warning(TAG, e.toString(), e);
        } finally {
            node.updating = false;
        }
    }

    /**
     * Node overrides are cleared before the saved values are written, so a later release does not
     * write the edited values back. A failed write is logged, and the remaining properties are
     * still restored.
     */
    private void restore() {
        for (Map.Entry<View, Map<PropertyKey<?, ?, ?>, Object>> view : originals.entrySet()) {
            ViewNode node = nodes.get(view.getKey());
            if (node != null) {
                node.overrides.clear();
            }
            for (Map.Entry<PropertyKey<?, ?, ?>, Object> saved : view.getValue().entrySet()) {
                try {
                    saved.getKey().setValue(view.getKey(), saved.getValue());
                } catch (PropertyException e) {
                    ApptimizeLogger.warning(TAG, e.toString(), e);
                }
            }
        }
        originals.clear();
    }

    ViewNode node(View view, TreeNode parent, Integer index) {
        creating = view;
        ViewNode node = new ViewNode(view, parent, index, this);
        nodes.put(view, node);
        // watched.add returns false for an adapter already seen, so the hook is added once per
        // adapter.
        if (view instanceof AdapterView && watched.add(((AdapterView<?>) view).getAdapter())) {
            adapterHooks.addAdapterListener((AdapterView<?>) view, this);
        }
        return node;
    }

    // An adapter view laid out or got a new adapter: its node matches its children again.
    @Override
    public void onAdapterViewChanged(AdapterView<?> view) {
        ViewNode node = nodes.get(view);
        if (node != null) {
            node.refreshChildren();
        }
    }

    @Override
    public ViewTreeNode createNode(View view, ViewNode parent, int index) {
        // Refreshing at once makes child creation recursive: the new node matches and then builds
        // its own children.
        ViewTreeNode node = node(view, parent, index);
        node.refresh();
        return node;
    }

    @Override
    public boolean accepts(View view) {
        return true;
    }

    @Override
    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public AttributeReader getAttributeReader() {
        return reader;
    }

    @Override
    public UiThreadHelper getUiHelper() {
        return uiHelper;
    }

    @Override
    public ChangeApplier getApplier() {
        // Each call creates a new applier, bound to whatever view creating holds at that moment.
        return new ChangeApplier(this, creating);
    }

    @Override
    public void onPropertySet(View view, PropertyKey<?, ?, ?> key, Method method) {
        // Setter calls on views that have no node are ignored.
        ViewNode node = nodes.get(view);
        if (node != null) {
            node.onPropertySet(key, method);
        }
    }
}
