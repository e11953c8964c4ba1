package com.apptimize;

import java.lang.reflect.Method;

// A view node: TreeNode plus refresh, reparenting, freezing and setter-hook callbacks.
interface ViewTreeNode extends TreeNode {
    void refresh();
    void setParent(TreeNode parent, Integer index);
    void freeze();
    void rematch();
    void refreshChildren();
    void onPropertySet(PropertyKey key, Method nativeMethod);
    void applyPostedChanges();
    void d();
}
