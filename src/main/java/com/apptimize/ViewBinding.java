/*
 * Builds a ViewNode for the activity's root view with this binding as its parent, so every node's
 * candidate search starts from the editor's candidates matched on the activity's screen key. The
 * constructor registers a global layout listener on that root view. The activity is held weakly,
 * and WysiwygManager.bind compares it by identity to reuse a binding. JSON output and release go
 * straight to the root node.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// An activity window bound to the editor: the root of its view-node tree, matched first on the activity's class.
class ViewBinding implements TreeNode {
    final WeakReference<Activity> activity;
    private final WysiwygManager editor;
    private final ScreenKey screen;
    private final ViewTreeNode root;

    ViewBinding(WysiwygManager editor, Activity activity) {
        this.editor = editor;
        this.activity = new WeakReference<>(activity);
        this.screen = new ScreenKey(activity.getClass(), "", null);
        this.root = editor.node(ViewUtils.rootView(activity), this, 0);
        ViewUtils.rootView(activity).getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(new LayoutHost(root)));
    }

    /**
     * The passed set is not read; refreshing the root makes it search again from getCandidates and
     * rebuild its children.
     */
    void rebindStore(MatchCandidateSet candidates) {
        root.refresh();
    }

    @Override
    public MatchCandidateSet getCandidates() {
        return editor.candidates.match(screen, null);
    }

    @Override
    public List<ScreenKey> getPath() {
        // A fresh list is built on each call, because ViewNode.getPath appends its own key to
        // whatever its parent returns.
        List<ScreenKey> path = new ArrayList<>();
        path.add(screen);
        return path;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return root.toJson();
    }

    @Override
    public void collectDescendants(Set<TreeNode> set) {
        // Adds the root itself, since ViewNode.collectDescendants adds only the nodes below it.
        set.add(root);
        root.collectDescendants(set);
    }

    @Override
    public void release(boolean cascade, Set<TreeNode> retained) {
        root.release(cascade, retained);
    }
}
