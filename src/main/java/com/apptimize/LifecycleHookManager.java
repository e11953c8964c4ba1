/*
 * Installs reflective hooks on lifecycle methods of activity classes and of view-creating objects,
 * and fans each hooked call out to registered LifecycleListeners. The constructor loads candidate
 * classes by name and registers hook callbacks on them; those callbacks reach back through the
 * static forward methods or the package-visible dispatch methods. Missing classes or methods are
 * logged, with one summary warning per instance. The singlePass flag stops each loop after its
 * first element.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleHookManager {
    private static final String[] STRINGS = {
            unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
            unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
            unmask(""), unmask(""), unmask("")
    };
    /**
     * Logs from this class are tagged with EventForwarder's simple name.
     */
    static final String TAG = EventForwarder.class.getSimpleName();
    /**
     * Copy-on-write, so a dispatch loop iterates a snapshot and a listener added mid-dispatch is
     * first called on the next event.
     */
    private List<LifecycleListener> listeners;
    /**
     * Set once the summary warning is logged; shared by every hook-failure path.
     */
    private boolean loggedFailure;

    public LifecycleHookManager(ClassLoader classLoader) {
        boolean singlePass = RuntimeFlags.singlePass;
        // Prepare event forwarding
        listeners = new CopyOnWriteArrayList<>();

        loggedFailure = false;

        // Without capturing no hook is registered, though listeners can still be added and
        // dispatch stays callable.
        if (!ReflectionGuard.isCapturing()) {
            ApptimizeLogger.warning(TAG, String.format(STRINGS[8]));
            return;
        }

        boolean found = false;
        // A class that fails to load does not stop the next name from being tried, unless
        // singlePass ends the loop after the first.
        for (String name : new String[] {STRINGS[10], STRINGS[12]}) {
            try {
                hookActivityClass(classLoader.loadClass(name));
                found = true;
            } catch (ClassNotFoundException e) {
                // A load failure is reported only while no earlier class has been hooked, and
                // never for the name in STRINGS[9].
                if (!found && !name.equals(STRINGS[9])) {
                    logMissingHooksOnce();
                    ApptimizeLogger.debug(TAG, STRINGS[11] + name, e);
                }
            }
            if (singlePass) {
                break;
            }
        }
    }

    // Strings are stored masked; each character is XOR-ed with a five-value key.
    private static String unmask(String masked) {
        int[] key = {48, 42, 98, 31, 113};
        char[] chars = masked.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * The four lookups share one try block, so a missing method skips the registrations after it
     * while those already made stay in place.
     */
    private void hookActivityClass(Class<?> activityClass) {
        // The first hook matches a method taking an Activity and receives it; the start, stop and
        // resume hooks match no-argument methods.
        try {
            // Look up each method and register its hook
            ReflectionGuard.addListenerWithArgsOnce(
                    ReflectionUtil.findMethod(activityClass, STRINGS[4], Activity.class), new ActivityHookCallback(this));
            ReflectionGuard.addListenerOnce(
                    ReflectionUtil.findMethod(activityClass, STRINGS[3]), new StartHookCallback(this));
            ReflectionGuard.addListenerOnce(
                    ReflectionUtil.findMethod(activityClass, STRINGS[1]), new StopHookCallback(this));
            ReflectionGuard.addListenerOnce(
                    ReflectionUtil.findMethod(activityClass, STRINGS[0]), new ResumeHookCallback(this));
        } catch (NoSuchMethodException e) {
            logMissingHooksOnce();
            ApptimizeLogger.error(TAG, STRINGS[2], e);
        }
    }

    /**
     * Registers a hook on the given object's view-creation method, the one taking a
     * LayoutInflater, a ViewGroup and a Bundle.
     * @param inflater object whose class declares the method
     */
    final void hookLayoutInflater(Object inflater) {
        // The lookup starts from the runtime class of the given object rather than a fixed type.
        try {
            ReflectionGuard.addListenerOnce(
                    ReflectionUtil.findMethod(inflater.getClass(), STRINGS[6], LayoutInflater.class, ViewGroup.class, Bundle.class), new ViewCreationHookCallback(this));
        } catch (NoSuchMethodException e) {
            logMissingHooksOnce();
            ApptimizeLogger.error(TAG, STRINGS[5], e);
        }
    }

    private void logMissingHooksOnce() {
        if (!loggedFailure) {
            ApptimizeLogger.warningTagged(TAG, STRINGS[7]);
            loggedFailure = true;
        }
    }

    /**
     * Listeners run in registration order, and with singlePass only the first is called; the other
     * dispatch methods follow the same pattern.
     */
    private void dispatchActivityEvent(Object caller, Activity activity) {
        boolean singlePass = RuntimeFlags.singlePass;
        for (LifecycleListener listener : listeners) {
            listener.onActivityEvent(caller, activity);
            if (singlePass) {
                break;
            }
        }
    }
    /**
     * Destroy maps to onCancel, resume below to onEvent and pause to onDismiss.
     */
    final void dispatchActivityDestroy(Object activity) {
        boolean singlePass = RuntimeFlags.singlePass;
        for (LifecycleListener listener : listeners) {
            listener.onCancel(activity);
            if (singlePass) {
                break;
            }
        }
    }

    final void dispatchActivityResume(Object activity){
        boolean singlePass = RuntimeFlags.singlePass;
        for (LifecycleListener listener : listeners) {
            listener.onEvent(activity);
            if (singlePass) {
                break;
            }
        }
    }

    private void dispatchActivityPause(Object activity){
        boolean singlePass = RuntimeFlags.singlePass;
        for (LifecycleListener listener : listeners) {
            listener.onDismiss(activity);
            if (singlePass) {
                break;
            }
        }
    }

    private void dispatchViewEvent(Object caller, View view) {
        boolean singlePass = RuntimeFlags.singlePass;
        for (LifecycleListener listener : listeners) {
            listener.onViewEvent(caller, view);
            if (singlePass) {
                break;
            }
        }
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * Static forwarders let hook callbacks reach the private dispatch methods; destroy and resume
     * are package-visible and need none.
     */
    static void forwardActivityEvent(LifecycleHookManager manager, Object caller, Activity activity) {
        manager.dispatchActivityEvent(caller, activity);
    }

    static void forwardActivityPause(LifecycleHookManager manager, Object activity) {
        manager.dispatchActivityPause(activity);
    }

    static void forwardViewEvent(LifecycleHookManager manager, Object caller, View view) {
        manager.dispatchViewEvent(caller, view);
    }
}
