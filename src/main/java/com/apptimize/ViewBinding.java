package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// An activity window bound to the editor: the root of its view-node tree, matched first on the activity's class.
class ViewBinding implements b_ {
    final WeakReference<Activity> activity;
    private final WysiwygManager editor;
    private final ScreenKey screen;
    private final lx root;

    ViewBinding(WysiwygManager editor, Activity activity) {
        this.editor = editor;
        this.activity = new WeakReference<>(activity);
        this.screen = new ScreenKey(activity.getClass(), "", null);
        this.root = editor.node(pk.a(activity), this, 0);
        pk.a(activity).getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(new LayoutHost(root)));
    }

    void rebindStore(MatchCandidateSet candidates) {
        root.h();
    }

    @Override
    public MatchCandidateSet c() {
        return editor.candidates.match(screen, null);
    }

    @Override
    public List<ScreenKey> a() {
        List<ScreenKey> path = new ArrayList<>();
        path.add(screen);
        return path;
    }

    @Override
    public JSONObject b() throws JSONException {
        return root.b();
    }

    @Override
    public void a(Set<b_> set) {
        set.add(root);
        root.a(set);
    }

    @Override
    public void a(boolean cascade, Set<b_> retained) {
        root.a(cascade, retained);
    }
}
