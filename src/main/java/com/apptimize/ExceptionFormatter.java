package com.apptimize;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Small shared helpers: exception text, checked map casts and the install's user id.
final class ExceptionFormatter {
    static File cacheDir;
    static String userId;

    static String format(Throwable t) {
        return Log.getStackTraceString(t);
    }

    static void setCacheDir(File dir) {
        cacheDir = dir;
    }

    // A random id kept in the cache directory, so that it lasts across launches.
    static synchronized String getUserId() {
        if (userId == null) {
            File file = cacheDir == null ? null : new File(cacheDir, "user-id");
            userId = file == null ? null : TextFileReader.readTrimmed(file);
            if (userId == null || userId.length() == 0) {
                userId = UUID.randomUUID().toString();
                if (file != null) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(userId.getBytes("UTF-8"));
                    } catch (Exception e) {
                        ApptimizeLogger.warning(ExceptionFormatter.class.getSimpleName(), "", e);
                    }
                }
            }
        }
        return userId;
    }

    static int countNonNull(Object... values) {
        int n = 0;
        for (Object v : values) {
            if (v != null) {
                n++;
            }
        }
        return n;
    }

    // Copies the map; throws ClassCastException if a key is not of the given type.
    static <K> Map<K, Object> castKeys(Map<?, ?> map, Class<K> keyType) {
        Map<K, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put(keyType.cast(e.getKey()), e.getValue());
        }
        return out;
    }

    // Copies the map; throws ClassCastException if a key is not a String or a value not of the given type.
    static <V> Map<String, V> castValues(Map<?, ?> map, Class<V> valueType) {
        Map<String, V> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), valueType.cast(e.getValue()));
        }
        return out;
    }
}
