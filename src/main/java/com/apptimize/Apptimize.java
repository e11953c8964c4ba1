package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Apptimize {
    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED
    }

    static int controlFlag;
    static final String logTag = Apptimize.class.getSimpleName();
    static SessionContext core;
    static SdkCache settings;
    static ExperimentManager listenerHub;
    static final List<Object> listeners = new ArrayList<Object>();
    static OnTestEnrollmentChangedListener enrollmentListener;
    static final CountDownLatch metadataLatch = new CountDownLatch(1);
    static Map primaryModeCache;
    static Map secondaryModeCache;
    static boolean currentMode;
    static ProviderFactory provider;
    static ConfigManager configManager;
    static EventQueue eventQueue;
    static ClientConfig messengerSource;
    static final Map<String, Object> pendingAttributes = new HashMap<String, Object>();
    static final Map<String, Object> storedAttributes = new HashMap<String, Object>();
    private static volatile boolean disabled;

    static void disable() {
        disabled = true;
    }

    static boolean canStart() {
        return !disabled;
    }

    static void onLoggingEnabled() {
        ApptimizeLogger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    static void logMessage(String message) {
        ApptimizeLogger.infoTagged(logTag, message);
    }

    static synchronized ClientConfig getMessengerSource() {
        if (messengerSource == null) {
            messengerSource = new ClientConfig(WorkerThread.getInstance().getLooper(), true);
        }
        return messengerSource;
    }
}
