package com.apptimize;

import java.util.Map;

// Builds the stored environment from its JSON map; an empty one is not valid.
final class EnvironmentParser {
    static ConfigSnapshot parse(Map<String, Object> data, SessionContext env) throws ValidationException {
        if (data.isEmpty()) {
            throw new ValidationException(EnvironmentParser.class.getSimpleName());
        }
        return new ConfigSnapshot(data);
    }
}
