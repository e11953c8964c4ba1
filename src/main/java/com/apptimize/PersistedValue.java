package com.apptimize;

// A registered pair: the value to keep and the converter that reads it back.
final class PersistedValue<T> {
    private SettingKey<T> key;
    private SettingConverter<T> converter;

    PersistedValue(Object unused) {
    }

    static <T> void setKey(PersistedValue<T> value, SettingKey<T> key) {
        value.key = key;
    }

    static <T> void setConverter(PersistedValue<T> value, SettingConverter<T> converter) {
        value.converter = converter;
    }

    static <T> SettingKey<T> getKey(PersistedValue<T> value) {
        return value.key;
    }

    static <T> SettingConverter<T> getConverter(PersistedValue<T> value) {
        return value.converter;
    }
}
