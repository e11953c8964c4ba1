package com.apptimize;

// Visitor over the v4 config tree (cp and its child nodes).
public interface vb {
    boolean a(cp node);

    boolean a(dy node);

    boolean a(b8 node);

    boolean a(gz node);

    boolean a(mh node);

    boolean a(e2 node);

    boolean a(g8 node);

    boolean a(aa node);
}
