package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>> extends cy<T, LabelRecord> {
    private String label;

    public LabelBuilder(BuilderContext kind) {
        super(kind);
    }

    static String _access$3100(LabelBuilder<?> builder) {
        return builder.label;
    }

    @Override
    public LabelRecord d() {
        return new LabelRecord(this);
    }
}
