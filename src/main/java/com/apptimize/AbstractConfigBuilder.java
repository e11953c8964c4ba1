package com.apptimize;

/**
 * A builder that can be subclassed.
 *
 * @param <T> Self-referential subclass type
 */
public abstract class AbstractConfigBuilder<T extends AbstractConfigBuilder<T>> extends BaseBuilder<T, ConfigBuilder> {

    public AbstractConfigBuilder(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    public ConfigBuilder createConfig() {
        return new ConfigBuilder(this);
    }

}
