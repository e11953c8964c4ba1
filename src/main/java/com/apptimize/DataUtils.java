package com.apptimize;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONObject;

final class DataUtils {
    // Makes every argument fit in a Bundle: a map that is not Serializable is copied into a HashMap.
    static void prepareArgs(Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Map && !(args[i] instanceof Serializable)) {
                args[i] = new HashMap<>((Map<?, ?>) args[i]);
            }
        }
    }

    static void update(Adler32 checksum, byte[] data) {
        checksum.update(data, 0, data.length);
    }

    static byte[] toBytes(Map<String, Object> map) {
        return new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8);
    }
}
