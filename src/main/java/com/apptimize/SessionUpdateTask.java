package com.apptimize;

import java.util.HashMap;

// Payload of the SESSION_UPDATE report: the session's state and the dispatch mode.
class SessionUpdateTask extends HashMap<String, Object> {
    SessionUpdateTask(SessionState state, String dispatchMode) {
        put("optedIn", state.isOptedIn());
        put("startTime", state.getStartTime());
        put("mode", dispatchMode);
    }
}
