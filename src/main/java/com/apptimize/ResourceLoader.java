/*
 * Holds the context and the collaborator interfaces used for downloaded resources, then builds a
 * UriLoadTracker and a PlaceholderTarget that receive this loader. The interfaces supply the
 * network config, event logging, state reporting, the URI cache, load notifications and the
 * live-session check. Attribute names are checked against a static set that initially holds only
 * the image property.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Owner of the downloaded-resource cache: UriLoadTracker coordinates the downloads,
// PlaceholderTarget records which URIs a variant needs.
class ResourceLoader {
    static int flowState;
    static final String TAG = ResourceLoader.class.getSimpleName();
    /**
     * A mutable set seeded with one name; isKnownAttribute is true only for names added to it.
     */
    static final Set<String> knownAttributes = new HashSet<>(Collections.singleton(ImageProperty.NAME));

    interface Session {
        NetworkState getConfig();
    }

    interface EventLog {
        void record(String event, String detail);
    }

    interface Reporter {
        void report(String event, Object state, String detail);
    }

    interface Cache {
        boolean contains(URI uri);

        void put(URI uri, byte[] data);

        void saveLoaded(Set<URI> uris);
    }

    interface LoadListener {
        void onLoaded(URI uri);
    }

    interface LiveSession {
        boolean isActive();
    }

    private final Context context;
    final Session session;
    final EventLog eventLog;
    final Reporter reporter;
    final Cache cache;
    final LoadListener loadListener;
    final LiveSession liveSession;
    final UriLoadTracker tracker;
    final PlaceholderTarget placeholders;

    ResourceLoader(Context context, Session session, EventLog eventLog, Reporter reporter, Cache cache,
            LoadListener loadListener, LiveSession liveSession) {
        this.context = context;
        this.session = session;
        this.eventLog = eventLog;
        this.reporter = reporter;
        this.cache = cache;
        this.loadListener = loadListener;
        this.liveSession = liveSession;
        // The tracker and placeholders are created last, so every field they read from this loader
        // is already assigned.
        this.tracker = new UriLoadTracker(this);
        this.placeholders = new PlaceholderTarget(this);
    }

    static boolean isKnownAttribute(String name) {
        return knownAttributes.contains(name);
    }

    Object getState() {
        // A Boolean result: false when no live session was given or it is inactive.
        return liveSession != null && liveSession.isActive();
    }

    Resources getResources() {
        return context.getResources();
    }
}
