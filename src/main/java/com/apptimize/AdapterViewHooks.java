/*
 * Installs reflection hooks on Android adapter-backed views and keeps lists of listeners for each
 * adapter. The constructor hooks the adapter-setter method of five AdapterView classes through
 * hookAdapterView. It then calls installHooks, which attaches a LayoutHook to several methods of
 * ListView, GridView and Gallery, all through ReflectionGuard. addAdapterListener files a listener
 * under the adapter a view holds at that moment. notifyAdapterListeners looks up the view's
 * current adapter and calls each listener filed under it. Both listener methods lock this instance
 * and share the adapterListeners map.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdapterViewHooks {
    /**
     * The map is keyed weakly by adapter, so an entry goes away once nothing else holds a strong
     * reference to its adapter. Lookups use the adapter's equals and hashCode. Listeners belong to
     * the adapter object, not the view, so after a view gets a new adapter, listeners filed under
     * the old one are no longer reached through that view.
     */
    private final Map<Adapter, List<AdapterViewListener>> adapterListeners = new WeakHashMap<>();

    /**
     * The constructor reads this factory's dispatcher at once, so a null factory fails
     * construction.
     */
    NodeFactory listener;
    Dispatcher adapterCache;
    private SessionContext settings;

    static final String className = AdapterViewHooks.class.getSimpleName();
    /**
     * Holds twelve entries, filled once by the static initializer before any instance exists.
     * installHooks and hookAdapterView pick entries by index, both as reflected method names and
     * as log messages.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[12];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextState = -1;
        decode:
        while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] working = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] buffer = working;
                    int at = pos;
                    while (true) {
                        char ch = buffer[at];
                        int mask;
                        switch (pos % 5) {
                            case 0:
                                mask = 106;
                                break;
                            case 1:
                                mask = 30;
                                break;
                            case 2:
                                mask = 104;
                                break;
                            case 3:
                                mask = 84;
                                break;
                            default:
                                mask = 75;
                                break;
                        }
                        buffer[at] = (char) (ch ^ mask);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        buffer = working;
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                if (end <= pos) {
                    String value = new String(working).intern();
                    switch (state) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextState = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextState = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextState = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextState = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextState = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextState = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            nextState = 7;
                            continue decode;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            nextState = 8;
                            continue decode;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            nextState = 9;
                            continue decode;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            nextState = 10;
                            continue decode;
                        case 10:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextState = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    public AdapterViewHooks(NodeFactory listener, SessionContext settings) {
        this.listener = listener;
        this.adapterCache = listener.getDispatcher();
        this.settings = settings;

        // Each pair names the parameter type of that view class's setter, because getMethod needs
        // the exact parameter type. For example, AbsSpinner is paired with SpinnerAdapter and
        // AdapterViewAnimator with plain Adapter.
        hookAdapterView(AbsListView.class, ListAdapter.class);
        hookAdapterView(ListView.class, ListAdapter.class);
        hookAdapterView(GridView.class, ListAdapter.class);
        hookAdapterView(AbsSpinner.class, SpinnerAdapter.class);
        hookAdapterView(AdapterViewAnimator.class, Adapter.class);
        installHooks();
    }

    @SuppressWarnings("unchecked")
    private void installHooks() {
        // isHookReady runs before the lookups and releaseHooks runs in finally, so the release
        // happens even when a lookup throws.
        ReflectionGuard.isHookReady();
        // All nine lookups share one try block, so the first missing method skips the ones after
        // it. Hooks added before that point stay in place.
        try {
            // getDeclaredMethod only finds methods declared on ListView itself, including
            // non-public ones, that take two ints. Each hooked method gets its own LayoutHook
            // bound to this instance.
            ReflectionGuard.addListenerOnce(ListView.class.getDeclaredMethod(strings[9], int.class, int.class), new LayoutHook(this));
            ReflectionGuard.addListenerOnce(ListView.class.getDeclaredMethod(strings[6], int.class, int.class), new LayoutHook(this));
            ReflectionGuard.addListenerOnce(ListView.class.getDeclaredMethod(strings[8], int.class, int.class), new LayoutHook(this));
            ReflectionGuard.addListenerOnce(ListView.class.getDeclaredMethod(strings[2], int.class, int.class), new LayoutHook(this));

            ReflectionGuard.addListenerOnce(GridView.class.getDeclaredMethod(strings[0], int.class, int.class), new LayoutHook(this));
            ReflectionGuard.addListenerOnce(GridView.class.getDeclaredMethod(strings[4], int.class, int.class), new LayoutHook(this));
            ReflectionGuard.addListenerOnce(GridView.class.getDeclaredMethod(strings[7], int.class, int.class), new LayoutHook(this));

            // The two Gallery methods hooked here take no parameters.
            ReflectionGuard.addListenerOnce(Gallery.class.getDeclaredMethod(strings[3]), new LayoutHook(this));
            ReflectionGuard.addListenerOnce(Gallery.class.getDeclaredMethod(strings[5]), new LayoutHook(this));
        } catch (NoSuchMethodException e) {
            // A missing method is reported through the session's error reporter and also logged.
            // The exception is not rethrown, so the constructor still finishes.
            settings.getErrorReporter().report(ErrorCodes.HOOK_INSTALL_FAILED, e);
            ApptimizeLogger.error(className, strings[1], e);
        } finally {
            ReflectionGuard.releaseHooks();
        }
    }

    /**
     * Assumes that the adapter view dynamically populates itself through an adapter.
     */
    @SuppressWarnings("unchecked")
    public <T extends Adapter> void hookAdapterView(Class<? extends AdapterView<T>> adapterClz, Class<T> adapter) {
        // getMethod looks through public methods, including inherited ones, so a setter declared
        // on a superclass is still found for a subclass such as ListView. A failure here is only
        // logged and not reported, unlike in installHooks.
        try {
            ReflectionGuard.addListenerOnce(adapterClz.getMethod(strings[11], adapter), new AdapterSetterHook(this));
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.error(className, strings[10], e);
        }
    }

    /**
     * Returns without doing anything when the view has no adapter yet, so a listener added before
     * an adapter is set is dropped, not queued. Adding the same listener twice stores it twice,
     * and it is then called twice.
     */
    public synchronized void addAdapterListener(AdapterView adapterView, AdapterViewListener listener) {
        Adapter adapter = adapterView.getAdapter();
        if (null == adapter) {
            return;
        }
        List<AdapterViewListener> listeners = adapterListeners.get(adapter);
        if (null == listeners) {
            listeners = new ArrayList<>();
            adapterListeners.put(adapter, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Uses whatever adapter the view holds at call time. If there is none, or nothing was filed
     * under it, the lookup gives null and no listener runs. Listeners run while this instance's
     * lock is held, so other threads calling either method wait until every listener has returned.
     */
    synchronized void notifyAdapterListeners(AdapterView<?> view) {
        List<AdapterViewListener> listeners = adapterListeners.get(view.getAdapter());
        if (null != listeners) {
            for (AdapterViewListener listener : listeners) {
                listener.onAdapterViewChanged(view);
            }
        }
    }
}
