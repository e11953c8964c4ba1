/*
 * Writes a local trace log line and then tells the enrollment listener about the given test info.
 */
package com.apptimize;

class EnrollmentListenerTask extends ApptimizeRunnable {

    /**
     * Decoded once, when the class is first loaded, and reused on every run.
     */
    private static final String enrollmentLogMessage = decode("");

    final TestManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    EnrollmentListenerTask(TestManager testManager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo) {
        this.manager = testManager;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5; for example, indexes
     * 2 and 7 use the same key. The decoded string is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The log line is written before the listener call, so it appears even if the listener
        // throws.
        TraceLogger.logLocal(enrollmentLogMessage);
        listener.onEnrolledInTest(testInfo);
    }
}
