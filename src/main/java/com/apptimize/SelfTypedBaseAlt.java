/*
 * A further self-typed layer over SelfTypedBase that adds nothing of its own.
 */
package com.apptimize;

public abstract class SelfTypedBaseAlt<T extends SelfTypedBaseAlt<T>> extends SelfTypedBase<T> {
    public SelfTypedBaseAlt(BuilderContext kind) {
        super(kind);
    }
}
