/*
 * A view-tree node that serializes itself, reports its path and candidates, gathers its
 * descendants into a given set and can be released.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// A node of the editor's view tree.
interface TreeNode {
    MatchCandidateSet getCandidates();
    List<ScreenKey> getPath();
    JSONObject toJson() throws JSONException;
    void collectDescendants(Set<TreeNode> set);
    void release(boolean cascade, Set<TreeNode> retained);
}
