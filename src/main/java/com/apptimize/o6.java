package com.apptimize;

import java.io.File;
import java.io.FileInputStream;

// Reads a small text file; null when it cannot be read.
final class o6 {
    static String a(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }
}
