package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// One screen of a candidate path, with the items of paths that end here and the continuing screens.
class CandidateNode {
    final ScreenKey screen;
    final MatchCandidateSet subso = MatchCandidateSet.create();
    private List<MatchItem> items = new ArrayList<>();
    private int generation;

    private CandidateNode(ScreenKey screen) {
        this.screen = screen;
    }

    static CandidateNode create(List<ScreenKey> rest, List<MatchItem> items, ScreenKey key, int gen) {
        CandidateNode node = new CandidateNode(key);
        node.insertPath(rest, items, 0, gen);
        return node;
    }

    void insertPath(List<ScreenKey> screens, List<MatchItem> items, int order, int gen) {
        if (generation != gen) {
            this.items = new ArrayList<>();
            generation = gen;
        }
        if (order >= screens.size()) {
            this.items.addAll(items);
        } else {
            subso.insertPathAt(screens, items, order, gen);
        }
    }

    Integer getKey() {
        return generation;
    }

    Collection<MatchItem> items() {
        return items;
    }

    // Kept if entered in this generation; then its continuing screens are filtered the same way.
    boolean filterByGeneration(int gen) {
        if (generation != gen) {
            return false;
        }
        subso.filterByGeneration(gen);
        return true;
    }
}
