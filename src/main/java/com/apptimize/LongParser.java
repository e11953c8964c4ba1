/*
 * Parses a setting string as a Long; non-numeric text throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements SettingConverter<Long> {
    @Override
    public Long parse(String raw) {
        return Long.valueOf(raw);
    }
}
