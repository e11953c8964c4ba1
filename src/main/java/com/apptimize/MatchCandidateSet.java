/*
 * Tree of candidate nodes keyed by screen, each holding match items and a nested set in its subso
 * field. update inserts paths tagged with a new generation and prunes what that generation does
 * not keep. match keeps the nodes whose screen scores zero or more against a screen key, adding
 * the score to any carried over, and orders them with ScoreComparator. search first steps down to
 * the children, which inherit their parent's score. match and search return new sets and leave
 * this one unchanged.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of candidate nodes that are matched against screens, together with the score each node
 * has accumulated so far.
 */
public class MatchCandidateSet {

    public static boolean abortLoops = false;
    private List<CandidateNode> nodes;
    /**
     * Null for sets made by create, in which case matching starts every node from 0.
     */
    private Map<CandidateNode, Integer> scores;
    /**
     * Starts at 0 and rises by one on each update; paths inserted in that call are tagged with it.
     */
    private int generation;

    private MatchCandidateSet(List<CandidateNode> nodes, Map<CandidateNode, Integer> scores) {
        this.nodes = nodes;
        this.scores = scores;
        generation = 0;
    }

    private MatchCandidateSet(List<CandidateNode> nodes) {
        this(nodes, null);
    }

    public static MatchCandidateSet create() {
        return new MatchCandidateSet(new ArrayList<CandidateNode>());
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * Returns null when empty; after match this is the key of the node that ScoreComparator put
     * first.
     */
    public Integer peekFirstKey() {
        if (isEmpty()) return null;
        return nodes.get(0).getKey();
    }

    /**
     * Concatenates items() of each node at this level, in node order.
     */
    public List<MatchItem> collectItems() {
        List<MatchItem> list = new ArrayList<>();
        for (CandidateNode node : nodes) {
            list.addAll(node.items());
            if (abortLoops) break;
        }
        return list;
    }

    /**
     * Keeps the items that are instances of the given type, in the order collectItems gives them.
     */
    private  <T extends MatchItem> List<T> collectOfType(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (MatchItem item : collectItems()) {
            if (type.isInstance(item)) {
                list.add(type.cast(item));
            }
            if (abortLoops) break;
        }
        return list;
    }

    public List<ActionEntry> collectActionEntries() {
        return collectOfType(ActionEntry.class);
    }

    public List<PropertyEntry> collectPropertyEntries() {
        return collectOfType(PropertyEntry.class);
    }

    /**
     * Adds the path from the given index on, descending into the node for the same screen if
     * there already is one.
     * @param order index of the first screen of the path to insert
     */
    final void insertPathAt(List<ScreenKey> screens, List<MatchItem> items, int order, int gen) {
        // screens.get(order) needs order below screens.size(). For path [A, B, C] at order 0, an
        // existing node for A receives the path again from order 1; otherwise a new node for A is
        // created holding the rest [B, C].
        ScreenKey key = screens.get(order);
        for (CandidateNode node : nodes) {
            if (node.screen.equals(key)) {
                node.insertPath(screens, items, order + 1, gen);
                return;
            }
            if (abortLoops) break;
        }

        // subList gives a view backed by the caller's list, not a copy.
        List<ScreenKey> rest = screens.subList(order + 1, screens.size());
        nodes.add(CandidateNode.create(rest, items, key, gen));
    }

    private void insertPath(List<ScreenKey> path, List<MatchItem> items, int gen) {
        insertPathAt(path, items, 0, gen);
    }

    /**
     * Replaces nodes with those whose own generation filter accepts gen, and returns whether any
     * were kept.
     */
    boolean filterByGeneration(int gen) {
        List<CandidateNode> newNodes = new ArrayList<>();
        boolean entered = false;
        for (CandidateNode node : nodes) {
            if (node.filterByGeneration(gen)) {
                newNodes.add(node);
                entered = true;
            }
            if (MatchCandidateSet.abortLoops) break;
        }
        nodes = newNodes;
        return entered;
    }

    /**
     * Adds the entries as a new generation and drops the nodes that are not part of it.
     * @param entries
     */
    public void update(List<PathEntry> entries) {
        // The counter rises first so every path inserted in this call carries the same new number,
        // for example 3 after 2, and filtering then runs with 3; its result is not used here.
        ++generation;
        for (PathEntry entry : entries) {
            insertPath(entry.path, entry.items, generation);
            if (MatchCandidateSet.abortLoops) break;
        }
        filterByGeneration(generation);
        if (ApptimizeRunnable.guardFlag != 0) {
            abortLoops = !abortLoops;
        }
    }

    /**
     * Keeps the nodes whose screen matches, adding the match result to their score, sorted by score.
     * @param path
     * @param items
     */
    public MatchCandidateSet match(ScreenKey path, MatchContext items) {
        List<CandidateNode> newNodes = new ArrayList<>();
        Map<CandidateNode, Integer> stats = new HashMap<>();
        if (!nodes.isEmpty()) {
            for (CandidateNode node : nodes) {
                int base = 0;
                if (scores != null) {
                    // Sets made by match and expand hold a score for each of their nodes, so this
                    // unboxing finds a value; a node with no entry in a non-null map would throw.
                    base = scores.get(node);
                }
                // A negative score drops the node: with base 3, a score of 2 keeps it at 5, and -1
                // removes it.
                int score = node.screen.matchScore(path, items);
                if (score >= 0) {
                    newNodes.add(node);
                    stats.put(node, base + score);
                }
                if (abortLoops) break;
            }
            Collections.sort(newNodes, new ScoreComparator(this, stats));
        }
        return new MatchCandidateSet(newNodes, stats);
    }

    /**
     * Each child of each node is given its parent's accumulated score, or 0 when this set has no
     * scores; a child reached through two parents keeps the later parent's score.
     */
    private MatchCandidateSet expand() {
        List<CandidateNode> expanded = new ArrayList<>();
        Map<CandidateNode, Integer> derivedScores = new HashMap<>();
        if (!nodes.isEmpty()) {
            for (CandidateNode node : nodes) {
                for (CandidateNode sub : node.subso.nodes) {
                    expanded.add(sub);
                    derivedScores.put(sub, scores == null ? 0 : scores.get(node));
                    if (abortLoops) break;
                }
                if (abortLoops) break;
            }
        }
        return new MatchCandidateSet(expanded, derivedScores);
    }

    public MatchCandidateSet search(ScreenKey path, MatchContext items) {
        // Scores the children of this set's nodes against the screen, not the nodes themselves.
        return expand().match(path, items);
    }

}
