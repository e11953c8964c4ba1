package com.apptimize;

final class LongParser implements ValueParser<Long> {
    @Override
    public Long parse(String raw) {
        return Long.valueOf(raw);
    }
}
