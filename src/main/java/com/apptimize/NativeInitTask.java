/*
 * Calls the native init method by reflection with library ranges, callback and logger names, the
 * SDK level and method offsets. It stores the returned integer in ProfilerBridge.state. Every
 * argument except one is captured when the task is built. Only the rollout flag is read when the
 * task runs. Two reflection failures are sent to the host's error reporter.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends ApptimizeRunnable {

    final ProfilerBridge bridge;
    final Method initNative;
    /**
     * The six longs come as start and end pairs for three libraries. They are passed on in that
     * order.
     */
    final long libArtStart;
    final long libArtEnd;
    final long libArtCompilerStart;
    final long libArtCompilerEnd;
    final long libCrashReportStart;
    final long libCrashReportEnd;
    final String callbackClassName;
    final String callbackMethodName;
    final Object nativeLogger;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    /**
     * Gives five offsets that run after the target SDK version in the call's argument list.
     */
    final MethodOffsetResolver unsafeOffsets;
    final boolean enableQALogs;

    NativeInitTask(ProfilerBridge bridge, Method initNative, long libArtStart, long libArtEnd, long libArtCompilerStart, long libArtCompilerEnd, long libCrashReportStart, long libCrashReportEnd, String callbackClassName, String callbackMethodName, Object nativeLogger, String nativeLoggerClassName, String nativeLoggerMethodName, int targetSdkVersion, MethodOffsetResolver unsafeOffsets, boolean enableQALogs) {
        // The counter is read before the fields are set. It is written back with one added only
        // when ApptimizeRunnable.guardFlag is nonzero.
        int count = InitCounter.count;
        this.bridge = bridge;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLogger = nativeLogger;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
        if (ApptimizeRunnable.guardFlag != 0) {
            count++;
            InitCounter.count = count;
        }
    }

    /**
     * Index 0 is the message for IllegalAccessException and index 1 the message for
     * InvocationTargetException.
     */
    private static final String[] errorMessages = { decode(""), decode("") };

    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        try {
            // The null receiver means initNative is invoked as a static method. The result is cast
            // to Integer. Any other exception from invoke, such as IllegalArgumentException, is
            // not caught here.
            ProfilerBridge.state = (Integer) this.initNative.invoke(null, this.libArtStart, this.libArtEnd, this.libArtCompilerStart, this.libArtCompilerEnd, this.libCrashReportStart, this.libCrashReportEnd, this.callbackClassName, this.callbackMethodName, this.nativeLogger, this.nativeLoggerClassName, this.nativeLoggerMethodName, this.targetSdkVersion, this.unsafeOffsets.methodOffset, this.unsafeOffsets.declaringClassOffset, this.unsafeOffsets.accessFlagsOffset, this.unsafeOffsets.entryPointOffset, this.unsafeOffsets.dexMethodIndexOffset, this.enableQALogs, RolloutManager.isFullyEnabled());
        } catch (IllegalAccessException e) {
            // On either failure, ProfilerBridge.state is not assigned and keeps its previous
            // value.
            bridge.host.getErrorReporter().reportError(ProfilerBridge.TAG, errorMessages[0], ExceptionFormatter.format(e));
        } catch (InvocationTargetException e) {
            bridge.host.getErrorReporter().reportError(ProfilerBridge.TAG, errorMessages[1], ExceptionFormatter.format(e));
        }
    }

}
