/*
 * Pairs a screen path of keys with the match items attached to it.
 */
package com.apptimize;

import java.util.List;

class PathEntry {
    final List<ScreenKey> path;
    final List<MatchItem> items;

    PathEntry(List<ScreenKey> path, List<MatchItem> items) {
        this.path = path;
        this.items = items;
    }
}
