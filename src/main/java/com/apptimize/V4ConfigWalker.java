/*
 * Walker that binds itself to its own child walker once the base constructor returns.
 */
package com.apptimize;

public class V4ConfigWalker extends AbstractV4ConfigWalker {
    public V4ConfigWalker(V4ConfigVisitor visitor) {
        super(visitor, null);
        childWalker = new V4ConfigChildWalker(this);
    }
}
