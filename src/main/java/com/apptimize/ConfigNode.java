/*
 * Tree node that accepts an EventVisitor and exposes its child nodes.
 */
package com.apptimize;

import java.util.List;

interface ConfigNode {
    boolean accept(EventVisitor visitor);

    List<ConfigNode> getChildren();
}
