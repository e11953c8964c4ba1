/*
 * Byte and checksum helpers. readFully drains a stream in 8 KB chunks until read returns -1 and
 * does not close the stream. hash returns the Adler-32 value of a map's JSON text, a number from 0
 * to 2^32-1, so two maps match only when their JSON text matches.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.Adler32;

final class StreamUtils {
    static byte[] readFully(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    // Checksum of a state map, compared between processes to detect changes.
    static long hash(Map<?, ?> state) {
        Adler32 checksum = new Adler32();
        checksum.update(new org.json.JSONObject(state).toString().getBytes(StandardCharsets.UTF_8));
        return checksum.getValue();
    }
}
