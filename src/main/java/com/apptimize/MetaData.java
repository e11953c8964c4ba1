package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// The data that preprocessors adjust before it is stored or sent.
class MetaData {
    final Map<String, Object> values = new HashMap<>();
}
