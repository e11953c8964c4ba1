/*
 * Tracks when one session is ready, which needs two separate inputs: session data (id, user,
 * opt-in and tracking flags) and a start time. Each setter stores its part, and once both parts
 * are present it reports a session-update task through the core error reporter, tagged with the
 * current dispatch mode. Methods that read or change state are synchronised on the instance, so
 * the two setters can arrive from different threads in either order. A shared IDLE instance stands
 * for a finished session.
 */
package com.apptimize;

class SessionState {
    static final SessionState IDLE = new SessionState();
    private Boolean optedIn;
    private long startTime;
    private Boolean trackingEnabled;
    private Long userId;
    private long sessionId = 0;
    private boolean hasSessionData = false;
    private boolean hasStartTime = false;
    private boolean sessionFlag = false;
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an XOR-masked string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 15;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    SessionState() {
    }

    /**
     * Can be called more than once, and each call replaces all four values and may trigger another
     * report.
     */
    public synchronized void setSessionData(long sessionId, Long userId, boolean optedIn, boolean trackingEnabled) {
        DebugLogger.logMessage(strings[5] + sessionId + strings[7] + optedIn + strings[6] + trackingEnabled);
        // Records whether the session data arrived on the main thread.
        this.sessionFlag = DeviceUtils.isOnMainThread();
        this.sessionId = sessionId;
        this.userId = userId;
        this.optedIn = Boolean.valueOf(optedIn);
        this.trackingEnabled = Boolean.valueOf(trackingEnabled);
        this.hasSessionData = true;
        dispatchIfReady();
    }

    public synchronized void setStartTime(long startTime) {
        DebugLogger.logMessage(strings[4] + startTime + strings[3]);
        this.startTime = startTime;
        this.hasStartTime = true;
        dispatchIfReady();
    }

    // opted in until session data says otherwise (nothing else lets PersistenceManager save)
    synchronized boolean isOptedIn() {
        return optedIn == null || optedIn;
    }

    synchronized long getStartTime() {
        return startTime;
    }

    synchronized boolean hasStarted() {
        return hasSessionData && hasStartTime;
    }

    /**
     * True while exactly one of the two parts has arrived; false before either arrives and after
     * both have.
     */
    synchronized boolean isStarting() {
        return hasSessionData != hasStartTime;
    }

    // Only the IDLE placeholder is a finished session.
    boolean isFinished() {
        return this == IDLE;
    }

    /**
     * Runs on every setter call, so once both parts are present any later call to either setter
     * reports again.
     */
    private synchronized void dispatchIfReady() {
        if (this.hasSessionData && this.hasStartTime) {
            // DEFAULT and BACKGROUND each get their own label, and any other mode falls to the
            // third.
            String dispatchMode = TaskDispatcher.mode == DispatchMode.DEFAULT ? strings[0] : TaskDispatcher.mode == DispatchMode.BACKGROUND ? strings[2] : strings[1];
            Apptimize.core.getErrorReporter().report(ErrorCodes.SESSION_UPDATE, new SessionUpdateTask(this, dispatchMode));
        }
    }
}
