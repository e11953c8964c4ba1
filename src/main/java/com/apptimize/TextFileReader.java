package com.apptimize;

import java.io.File;
import java.io.FileInputStream;

// Reads a small text file; null when it cannot be read.
final class TextFileReader {
    static String readTrimmed(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return new String(StreamUtils.readFully(in), "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }
}
