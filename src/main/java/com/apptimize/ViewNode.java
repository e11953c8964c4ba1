/*
 * Mirrors one Android view, held weakly, as a node in the editor's match tree and applies whatever
 * the candidate set finds for it. rematch narrows the parent's candidate set by this view's screen
 * key and stores the result. It then rematches every child, applies action entries at once and
 * posts the property entries to the view for later. overrides keeps the values the editor set on
 * the view; release and setter hooks write them back, while updating and runningHookKeys keep
 * those writes out of the hook path. toJson serialises the subtree with positions, flags, hook
 * values and children.
 */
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

public class ViewNode implements ViewTreeNode {

    static final String TAG = ViewNode.class.getSimpleName();

    private final NodeFactory nodeFactory;
    private final UiThreadHelper uiHelper;
    private final ChangeApplier applier;
    private final WeakReference<View> viewRef;
    private TreeNode parent;
    final AttributeReader attributeReader;

    /**
     * Position among the parent's children as counted in createChildren, or 0 for the root of a
     * ViewBinding. It goes into screenKey and stays fixed while the node is frozen.
     */
    private Integer index;

    /**
     * Result of the last search, empty at first. Children narrow their own search from it through
     * getCandidates, so it must be set before they rematch.
     */
    MatchCandidateSet candidates;

    /**
     * Property values the editor set on this view. WysiwygManager.setProperty fills this map and
     * WysiwygManager.restore clears it.
     */
    Map<PropertyKey<?, ?, ?>, Object> overrides;
    private List<ViewTreeNode> children;

    /**
     * Once set, setParent keeps the old parent and index, and release stops at this node unless it
     * is a cascade; nothing in this class sets it back to false.
     */
    private boolean frozen = false;
    private Integer matchedVersion = null;
    /**
     * Property entries from the last match. applyPostedChanges and d replay them, each picking the
     * entries of one type.
     */
    private List<PropertyEntry> propertyEntries = new ArrayList<PropertyEntry>();

    /* True if we are currently updating views. */
    boolean updating = false;
    /* Properties for which a method hook is currently running. */
    private Set<PropertyKey<?, ?, ?>> runningHookKeys = new HashSet<PropertyKey<?, ?, ?>>();

    /**
     * Messages and JSON keys looked up by index; every index used below must exist in the array.
     */
    private static final String[] STRINGS;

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
                // The mask cycles with period five, so position 7 takes case 2 and position 10
                // takes case 0.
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
            // Interned, so each decoded value shares one instance with any equal interned string.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public ViewNode(View view, TreeNode parent, Integer index, NodeFactory nodeFactory) {
        this.viewRef = new WeakReference<>(view);
        this.parent = parent;
        this.index = index;
        this.overrides = new HashMap<PropertyKey<?, ?, ?>, Object>();
        this.nodeFactory = nodeFactory;
        this.attributeReader = nodeFactory.getAttributeReader();
        this.uiHelper = nodeFactory.getUiHelper();
        this.applier = nodeFactory.getApplier();
        this.children = new ArrayList<ViewTreeNode>();
        this.candidates = MatchCandidateSet.create();
    }

    @Override
    public void refresh() {
        // Update state for this view and then refresh children.
        rematch();
        // Children are rebuilt after rematch so that their searches start from the new candidates.
        // The previous child nodes are dropped without release, unlike in refreshChildren.
        this.children = createChildren();
    }

    /**
     * When the node is frozen, parent and index keep their old values, yet the rematch still runs
     * against the kept parent.
     */
    @Override
    public void setParent(TreeNode parent, Integer index) {
        // Update parent and index if not frozen.
        if (!this.frozen) {
            this.parent = parent;
            this.index = index;
        }

        // Recalculate selectors and state.
        rematch();
    }

    @Override
    public void freeze() {
        this.frozen = true;
    }

    private MatchCandidateSet searchCandidates() {
        View view = viewRef.get();
        if (view == null) {
            // A collected view matches nothing; applyCandidates then returns early only if the old
            // set was empty too.
            return MatchCandidateSet.create();
        }

        // For example, a TextView at index 2 searches the parent's set with the key (TextView, 2),
        // passing the reader, the view and this node's overrides as context.
        return this.parent.getCandidates().search(screenKey(view), new MatchContext(attributeReader, view, overrides));
    }

    @Override
    public void rematch() {
        applyCandidates(searchCandidates());
    }

    private void applyCandidates(MatchCandidateSet state) {

        // If old and new state are empty, nothing to apply.
        if (this.candidates.isEmpty() && state.isEmpty()) {
            // Skipping here saves the log line, the child rematches and the posted task for views
            // that never matched anything.
            return;
        }

        // Keeping references to the matched nodes but push our changes down to all
        // children regardless of if they are part of the new node set.
        ViewMatchLogger.logView(STRINGS[3] + this.index + STRINGS[2] + this.candidates.collectActionEntries().size(), this.viewRef.get());
        this.candidates = state;

        // Children rematch right after the assignment, since their searchCandidates reads this new
        // set through getCandidates.
        for (ViewTreeNode child : this.children) {
            child.rematch();
        }

        for (ActionEntry entry : this.candidates.collectActionEntries()) {
            ViewMatchLogger.logAction(STRINGS[1], entry);
            // Action entries are applied now, on the calling thread, on every rematch where the
            // old or the new set is non-empty.
            applier.apply(entry.getAction());
        }

        this.propertyEntries = this.candidates.collectPropertyEntries();
        // Property entries are only stored here; a PostedChangesTask is posted to the view instead
        // of applying them now.
        schedulePostedChanges();
        this.matchedVersion = state.peekFirstKey();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    /**
     * Returns an empty list for a collected view or one that is not a ViewGroup. Each accepted
     * child gets its position among all children as its index, so a rejected child leaves a gap in
     * the numbering.
     */
    protected List<ViewTreeNode> createChildren() {
        List<ViewTreeNode> nodes = new ArrayList<ViewTreeNode>();
        View view = this.viewRef.get();
        if (null == view) {
            return nodes;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
                if (nodeFactory.accepts(viewGroup.getChildAt(i))) {
                    // WysiwygManager.createNode also refreshes the new node, so building children
                    // here recurses down the whole subtree.
                    ViewTreeNode child = nodeFactory.createNode(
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
    public void refreshChildren() {
        final List<ViewTreeNode> oldChildren = this.children;

        // The new children are built before the old ones are released, so the set collected below
        // holds the nodes of the new tree.
        this.children = createChildren();

        final Set<TreeNode> allNodes = new HashSet<TreeNode>();
        collectDescendants(allNodes);

        // Check for overriding any of our old children.
        for (ViewTreeNode oldChild : oldChildren) {
            // With cascade false, each old child writes its overrides back unless the new tree
            // contains it, and frozen old children stop at themselves.
            oldChild.release(false, allNodes);
        }
    }

    @Override
    public void collectDescendants(Set<TreeNode> set) {
        for (ViewTreeNode child : children) {
            set.add(child);
            child.collectDescendants(set);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // Checked first, because the view's geometry and hook values are read below.
        uiHelper.checkMainThread();
        View view = this.viewRef.get();
        if (null == view) {
            // A collected view serialises as an empty object, and its children are left out.
            return new JSONObject();
        }

        JSONObject json = viewJson(view);

        JSONArray array = this.attributeReader.collectHooksForView(view);
        // Fills each hook object with this node's override where one exists, otherwise with the
        // value the reader reported.
        putHookValues(view, array);
        if (array.length() == 0) {
            ApptimizeLogger.debug(TAG, STRINGS[5] + view.getClass().getName());
        }

        JSONArray childrenJson = new JSONArray();
        for (TreeNode child : this.children) {
            childrenJson.put(child.toJson());
        }
        json.put(STRINGS[6], childrenJson);
        json.put(STRINGS[7], array);

        return json;
    }

    private void putHookValues(View view, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PropertyKey<?, ?, ?> key = this.attributeReader.findHook(view, json.getString(STRINGS[24]));
            // containsKey is used, so an override stored as null still replaces the reported
            // value.
            Object value = this.overrides.containsKey(key) ? this.overrides.get(key) : json.get(STRINGS[22]);
            json.put(STRINGS[23], value);
        }
    }

    @Override
    public MatchCandidateSet getCandidates() {
        return this.candidates;
    }

    @Override
    public List<ScreenKey> getPath() {
        // A collected view yields an empty path, without its ancestors.
        View view = viewRef.get();
        if (null == view) {
            return new ArrayList<ScreenKey>();
        }

        // Appends to the fresh list the parent returns; the root under a ViewBinding gives
        // [activity key, root view key].
        List<ScreenKey> path = parent.getPath();
        path.add(screenKey(view));
        return path;
    }

    protected ScreenKey screenKey(View view)
    {
        return new ScreenKey(view.getClass(), STRINGS[18], index);
    }

    private JSONObject viewJson(View view) throws JSONException {
        // Non-zero only for the root view, so the root's left and top become screen coordinates
        // while children stay relative to their parent. For example, a root at screen (0, 63) with
        // left 0 reports x 0 and y 63.
        Point loc = ViewUtils.screenOffset(view);
        JSONObject json = new JSONObject();

        json.put(STRINGS[14], view.getLeft() + loc.x);
        json.put(STRINGS[13], view.getClass().getName());
        json.put(STRINGS[9], ScreenKey.toJson(this.getPath()));
        json.put(STRINGS[16], viewFlags(view));
        json.put(STRINGS[17], paddingJson(view));
        json.put(STRINGS[10], view.getWidth());
        json.put(STRINGS[12], view.getTop() + loc.y);
        json.put(STRINGS[15], view.getHeight());
        json.put(STRINGS[11], ViewUtils.isHidden(view));
        if (view instanceof ViewGroup) {
            // Counts every child, including any that the factory did not accept.
            json.put(STRINGS[8], ViewGroupUtils.childCount((ViewGroup) view));
        }
        return json;
    }

    private JSONObject paddingJson(View view) {
        return new PaddingJson(this, view);
    }

    protected JSONArray viewFlags(View view) {
        JSONArray array = new JSONArray();
        // Only clickability is reported, so a view that is not clickable gets an empty array.
        if (view.isClickable()) {
            array.put(STRINGS[19]);
        }
        return array;
    }

    @Override
    public void release(boolean cascade, Set<TreeNode> retained) {
        // If we are frozen and not the result of a cascade, then do not clear overrides.
        if (this.frozen && !cascade) {
            // Returning before the loop also keeps every descendant of a frozen node untouched.
            return;
        }

        // Clear out overrides if we will not be reused later.
        if (! retained.contains(this)) {
            // Writes this node's override values back onto the view when the retained set does not
            // hold the node.
            this.reapplyAllOverrides();
        }

        for (TreeNode child : this.children) {
            // Children always get cascade false, so a frozen descendant stops the walk at itself.
            child.release(false, retained);
        }
    }

    private void reapplyAllOverrides() {
        this.reapplyOverrides(Collections.<PropertyKey>emptySet());
    }

    /**
     * Main-thread only. Each override not in skipKeys is written back onto the view when the
     * current value differs. updating is saved and restored rather than reset, so a nested call
     * leaves the flag as it found it, and the flag blocks onPropertySet while these setValue calls
     * fire setter hooks.
     */
    private void reapplyOverrides(Collection<PropertyKey> skipKeys) {
        uiHelper.requireMainThread();

        final View view = viewRef.get();
        if (null == view) {
            return;
        }

        boolean wasUpdating = updating;
        updating = true;
        try {
            for (Map.Entry<PropertyKey<?, ?, ?>, Object> override : this.overrides.entrySet()) {
                final PropertyKey key = override.getKey();

                if (skipKeys.contains(key)) {
                    continue;
                }

                boolean shouldApply = true;
                try {
                    // When reading the current value throws, shouldApply stays true and the value
                    // is written without the comparison.
                    shouldApply = !EqualityHelper.areEqual(key.getValue(view), override.getValue());
                } catch (PropertyException e) {
                    ApptimizeLogger.debug(TAG, STRINGS[21] + key.getName(), e);
                } catch (JSONException e) {
                    ApptimizeLogger.debug(TAG, STRINGS[20] + key.getName(), e);
                }

                try {
                    if (shouldApply) {
                        key.setValue(view, override.getValue());
                    }
                } catch (PropertyException e) {
                    // A failed write escapes unchecked and stops the remaining overrides; the
                    // finally block still restores updating.
                    throw rethrowUnchecked(e);
                }
            }
        } finally {
            updating = wasUpdating;
        }
    }

    /**
     * Main-thread only, and it does nothing when the key has no override or the view is gone.
     * Rather than writing inside the setter hook, it posts an OverrideReapplyTask that runs after
     * the current main-thread work.
     */
    private void reapplyOverrideLater(PropertyKey key) {
        if (!DeviceUtils.isOnMainThread()) {
            throw new IllegalStateException(STRINGS[0]);
        }
        if (!overrides.containsKey(key)) {
            return;
        }
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        uiHelper.postToUiThread(new OverrideReapplyTask(this, key, view));
    }

    private void schedulePostedChanges() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // Posting on the view makes the stored property entries apply later, outside rematch.
        uiHelper.postToView(view, new PostedChangesTask(this, view));
    }

    @Override
    public void onPropertySet(final PropertyKey key, Method nativeMethod) {
        // updating covers writes made by reapplyOverrides and WysiwygManager.setProperty.
        // runningHookKeys stops the same key from re-entering while its rematch applies changes
        // that call the same setter.
        if (updating || runningHookKeys.contains(key)) {
            // Avoid reentrant hooks running during changes we made ourselves.
            return;
        }

        try {
            runningHookKeys.add(key);
            if (SetterHookTrace.enabled) {
                SetterHookLogger.log(key, nativeMethod);
            }
            // The override is put back later by a posted task, while the rematch runs now.
            reapplyOverrideLater(key);
            rematch();
        } finally {
            // Removed in finally, so a throwing rematch does not leave the key blocked.
            runningHookKeys.remove(key);
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void applyPostedChanges() {
        // Applies only the property entries of one type from the last rematch; d below does the
        // same for another type.
        for (PropertyEntry propertyEntry : this.propertyEntries) {
            if (propertyEntry.getType().equals(STRINGS[25])) {
                applier.apply(propertyEntry.getChange());
            }
        }
    }

    @Override
    public void d() {
        for (PropertyEntry propertyEntry : this.propertyEntries) {
            if (propertyEntry.getType().equals(STRINGS[4])) {
                applier.apply(propertyEntry.getChange());
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception leaves unchanged. The RuntimeException
        // return type only lets callers write throw rethrowUnchecked(e).
        throw (T) thrown;
    }
}
