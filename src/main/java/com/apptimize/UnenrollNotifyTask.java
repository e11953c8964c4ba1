/*
 * Tells an enrollment listener that the user left a test, passing the test info and unenrollment
 * reason, after writing a local trace entry.
 */
package com.apptimize;

class UnenrollNotifyTask extends UiTask {
    /**
     * Text given to TraceLogger.logLocal each time the task runs. It is set once in the static
     * block below.
     */
    private static final String tag;

    // Decodes the XOR-masked literal.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        tag = new String(chars).intern();
    }

    final TestManager outer;
    /**
     * Must be non-null, because run calls it directly without a check.
     */
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    UnenrollNotifyTask(TestManager testManager, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener, ApptimizeTestInfo apptimizeTestInfo, Apptimize.UnenrollmentReason unenrollmentReason) {
        this.outer = testManager;
        this.listener = onTestEnrollmentChangedListener;
        this.testInfo = apptimizeTestInfo;
        this.reason = unenrollmentReason;
    }

    public void run() {
        // Tracing comes first, so the entry is recorded even if the listener callback throws.
        TraceLogger.logLocal(tag);
        this.listener.onUnenrolledInTest(this.testInfo, this.reason);
    }
}
