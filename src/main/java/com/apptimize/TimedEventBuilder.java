/*
 * Concrete TimedBuilder whose self() returns this, so chained calls keep their type.
 */
package com.apptimize;

class TimedEventBuilder extends TimedBuilder<TimedEventBuilder> {
    TimedEventBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected TimedEventBuilder self() {
        return this;
    }
}
