package com.apptimize;

import java.io.File;
import java.io.FileInputStream;

// Reads a small text file; null when it cannot be read.
final class o6 {
    static String a(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return new String(StreamUtils.readFully(in), "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }
}
