package com.apptimize;

// Thrown for an invalid SDK configuration property.
class ConfigException extends RuntimeException {
    ConfigException(String message) {
        super(message);
    }
}
