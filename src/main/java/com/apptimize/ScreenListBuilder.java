/*
 * Builder that holds the screen list for a ScreenListRecord. screens must be set before
 * createConfig, because the record copies the list.
 */
package com.apptimize;

import java.util.List;

public abstract class ScreenListBuilder<T extends ScreenListBuilder<T>> extends BaseBuilder<T, ScreenListRecord> {
    List<ScreenKey> screens;

    public ScreenListBuilder(BuilderContext kind) {
        super(kind);
    }

    public T screens(List<ScreenKey> screens) {
        this.screens = screens;
        return self();
    }

    @Override
    public ScreenListRecord createConfig() {
        return new ScreenListRecord(this);
    }
}
