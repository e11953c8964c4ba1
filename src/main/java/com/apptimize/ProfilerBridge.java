/*
 * Native hook backend that prepares by looking up the native init method by reflection, reading
 * the address ranges of three loaded libraries from /proc/self/maps, and running a NativeInitTask
 * with those ranges, class names, the app's target SDK and a MethodOffsetResolver. Preparation
 * succeeds only when the static state is 0 afterwards and the inherited prepare also succeeds.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

// Hook backend for ART (Lollipop and later).
class ProfilerBridge extends TraceController {
    static final String TAG = ProfilerBridge.class.getSimpleName();
    /**
     * Boxed so that null can mean no result yet; prepare treats null as failure.
     */
    static Integer state;

    ProfilerBridge(Class<?> nativeClass, SessionContext host) {
        super(nativeClass, host);
    }

    // Lollipop's ART, which has its own libraries.
    boolean isArt() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    // Hands the native side the memory ranges of the runtime libraries and the method layout.
    @Override
    boolean prepare(Context context, boolean debugMode) {
        Method init;
        try {
            init = nativeClass.getMethod("", long.class, long.class, long.class, long.class, long.class, long.class,
                    String.class, String.class, Object.class, String.class, String.class, int.class,
                    int.class, int.class, int.class, int.class, int.class, boolean.class, boolean.class);
        } catch (NoSuchMethodException e) {
            // A missing native method is reported, and prepare fails before reading any library
            // range or calling native code.
            host.getErrorReporter().reportError(TAG, "", ExceptionFormatter.format(e));
            return false;
        }
        long[] art = range("");
        long[] compiler = range("");
        long[] crash = range("");
        new NativeInitTask(this, init, art[0], art[1], compiler[0], compiler[1], crash[0], crash[1],
                ReflectionGuard.class.getName(), "", host, "", "",
                context.getApplicationInfo().targetSdkVersion, new MethodOffsetResolver(), debugMode).run();
        // The null check comes first so a null Integer is never unboxed, and super.prepare runs
        // only after the native init left state at 0.
        return state != null && state == 0 && super.prepare(context, debugMode);
    }

    // Start and end address of a loaded library, from /proc/self/maps; zeros when absent.
    private static long[] range(String library) {
        long[] r = {0, 0};
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.endsWith(library)) {
                    // A maps line begins with the hex range "start-end" before the first space,
                    // for example "7f10a000-7f10c000 r-xp", which parses as start 0x7f10a000 and
                    // end 0x7f10c000.
                    String[] bounds = line.substring(0, line.indexOf(' ')).split("-");
                    long start = Long.parseLong(bounds[0], 16);
                    long end = Long.parseLong(bounds[1], 16);
                    // A library can span several mappings, so the range widens to the lowest start
                    // and highest end, and 0 marks the start as unset; mappings 7000-7100 then
                    // 6f00-7000 give {6f00, 7100}.
                    r[0] = r[0] == 0 ? start : Math.min(r[0], start);
                    r[1] = Math.max(r[1], end);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and r keeps whatever was gathered before it.
            ApptimizeLogger.debugLocalOnly(TAG, "", e);
        }
        return r;
    }
}
