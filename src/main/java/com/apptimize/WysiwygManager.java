package com.apptimize;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// Live visual-editor session: styles to match against the view tree, and the server's editor commands.
class WysiwygManager {
    static boolean skipLoops;
    final WysiwygManager experimentController = this;
    final WysiwygManager styleManager = this;
    final ActivityTracker activityDispatcher;
    final MatchCandidateSet candidates = MatchCandidateSet.create();
    private final List<ViewBinding> bindings = new ArrayList<>();
    private final ServerSyncManager sync;
    private JSONObject experiments;

    WysiwygManager(ActivityTracker activityDispatcher, ServerSyncManager sync) {
        this.activityDispatcher = activityDispatcher;
        this.sync = sync;
        sync.setListener(new JsonEventRelay(this));
    }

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

    synchronized void stop() {
        experiments = null;
        bindings.clear();
    }

    void updateStyles(JSONObject message) {
        Integer version = candidates.peekFirstKey();
        new StyleUpdateTask(this, version, new ArrayList<PathEntry>()).run();
    }

    void refresh() {
        for (ViewBinding binding : getBindings()) {
            binding.rebindStore(candidates);
        }
    }

    void applyWysiwygData(Activity activity, JSONObject data) {
        createExperiments(data);
        refresh();
    }

    void track(Activity activity, JSONObject message) {
        sync.sendMessage(message);
    }
}
