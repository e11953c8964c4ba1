/*
 * A self-typed builder whose createConfig passes the builder to LabelRecord, which reads the label
 * through getLabel.
 */
package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>> extends BaseBuilder<T, LabelRecord> {
    private String label;

    public LabelBuilder(BuilderContext kind) {
        super(kind);
    }

    static String getLabel(LabelBuilder<?> builder) {
        return builder.label;
    }

    @Override
    public LabelRecord createConfig() {
        return new LabelRecord(this);
    }
}
