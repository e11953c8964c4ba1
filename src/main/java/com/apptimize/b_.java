package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// A node of the editor's view tree.
interface b_ {
    MatchCandidateSet c();
    List<ScreenKey> a();
    JSONObject b() throws JSONException;
    void a(Set<b_> set);
    void a(boolean cascade, Set<b_> retained);
}
