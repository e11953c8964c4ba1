/*
 * Lets threads wait until a URI has finished loading, and records which URIs have loaded.
 * awaitLoad gives a one-count latch to a URI that is neither loaded nor already awaited, then
 * blocks on it. markLoaded records the URI as loaded, removes its latch and counts it down, which
 * releases every thread waiting on it. latches and loadedUris are only touched while holding this
 * instance's lock; the waiting and the countdown happen outside it. storeData writes fetched bytes
 * into the owner's cache and tells the owner's load listener.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UriLoadTracker {

    final ResourceLoader owner;
    /**
     * Holds a latch only while a URI is being awaited and has not yet been marked loaded.
     */
    private final Map<URI, CountDownLatch> latches;
    /**
     * Grows with each URI passed to markLoaded; nothing here removes entries.
     */
    private final Set<URI> loadedUris;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[3];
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
                                mask = 49;
                                break;
                            case 1:
                                mask = 28;
                                break;
                            case 2:
                                mask = 121;
                                break;
                            case 3:
                                mask = 24;
                                break;
                            default:
                                mask = 42;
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

    UriLoadTracker(ResourceLoader owner) {
        this.owner = owner;
        this.latches = new HashMap<>();
        this.loadedUris = new HashSet<>();
    }

    /**
     * True only while some thread has asked for the URI and it has not been marked loaded. A URI
     * that has already loaded returns false.
     */
    public synchronized boolean isOnline(URI uri) {
        return latches.containsKey(uri);
    }

    public void awaitLoad(URI uri) {
        int state = ResourceLoader.flowState;
        CountDownLatch latch;
        synchronized (this) {
            latch = latches.get(uri);
            // All threads waiting on one URI share one latch. A URI that has already loaded gets
            // no latch, so the wait loop below is skipped.
            if (null == latch && !loadedUris.contains(uri)) {
                latch = new CountDownLatch(1);
                latches.put(uri, latch);
            }
        }
        owner.eventLog.record(strings[1], uri.toString());
        // The await is in a loop because it can be interrupted. If flowState was 0 on entry, an
        // interrupt is logged and the wait resumes; otherwise the thread logs it and stops
        // waiting.
        while (latch != null && latch.getCount() != 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                ApptimizeLogger.warningTagged(ResourceLoader.TAG, strings[0], e);
                if (state != 0) {
                    break;
                }
            }
        }
    }

    public void markLoaded(URI loaded) {
        int state = ResourceLoader.flowState;
        CountDownLatch latch;
        synchronized (this) {
            // The URI is recorded as loaded and its latch looked up inside the same lock, so any
            // awaitLoad that runs afterwards sees it as loaded and creates no new latch.
            loadedUris.add(loaded);
            latch = latches.get(loaded);
            latches.remove(loaded);
        }

        // The latch is null when nobody waited. Counting down outside the lock lets the woken
        // threads continue without competing for it.
        if (null != latch) {
            latch.countDown();
        }
        owner.reporter.report(strings[2], owner.getState(), loaded.toString());
        if (state != 0) {
            FlowCounter.count++;
        }
    }

    void storeData(URI uri, byte[] data) {
        // Stores the data only when the URI is already in the cache or prefetch is enabled.
        // Otherwise the data is dropped and the listener is not told.
        if (!owner.cache.contains(uri) && !owner.session.getConfig().isPrefetchEnabled()) {
            return;
        }
        owner.cache.put(uri, data);
        owner.loadListener.onLoaded(uri);
    }

    private void persistLoaded() {
        if (owner.session.getConfig().isOffline() || (owner.liveSession != null && owner.liveSession.isActive())) {
            owner.cache.saveLoaded(loadedUris);
        }
    }

}
