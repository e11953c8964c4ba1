/*
 * Sorts candidate nodes so that higher scores from the shared map come first.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

// Orders candidate nodes by descending score.
class ScoreComparator implements Comparator<CandidateNode> {
    private final Map<CandidateNode, Integer> scores;

    ScoreComparator(MatchCandidateSet owner, Map<CandidateNode, Integer> scores) {
        this.scores = scores;
    }

    @Override
    public int compare(CandidateNode a, CandidateNode b) {
        // Comparing b to a reverses the order, so scores 3 and 5 put the 5 first; both nodes need
        // map entries, or get() yields null.
        return scores.get(b).compareTo(scores.get(a));
    }
}
