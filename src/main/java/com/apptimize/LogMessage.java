package com.apptimize;

import java.util.HashMap;

// Event payload carrying one message.
class LogMessage extends HashMap<String, Object> {
    LogMessage(String message) {
        put("", message);
    }
}
