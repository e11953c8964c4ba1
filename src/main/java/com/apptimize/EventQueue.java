/*
 * Collects what the next upload carries: participations, screen keys, and labeled events built on
 * the uploader's worker thread. Screens go into queue directly or through batch, which
 * processQueue folds into queue. getPending merges participations, queued items and a snapshot of
 * written entries into one list. confirmUploaded removes accepted items and passes the connection
 * to the uploader. A new session id runs a ClearAndResetTask, and close() turns later adds into
 * no-ops.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Events, screens and participations waiting to be uploaded.
final class EventQueue {
    // Entries kept while uploading is disabled.
    static final class EntryStore {
        /**
         * Builders are kept unbuilt here, unlike EntryUploader, which builds each record at write
         * time.
         */
        final List<BaseBuilder<?, ?>> entries = new ArrayList<>();

        /**
         * Appends every builder, duplicates included, and marks the flush flag.
         */
        synchronized void store(String key, BaseBuilder<?, ?> builder, EntryFlushState flushing) {
            entries.add(builder);
            flushing.set(true);
        }
    }

    final SdkCache config;
    final UploadPolicy uploadPolicy = new UploadPolicy();
    final EntryFlushState flushing = new EntryFlushState();
    final EntryStore entryStore = new EntryStore();
    final EntryUploader uploader = new EntryUploader(this);
    /**
     * Last reset callback created by purge; it is replaced on each session change.
     */
    PendingResetCallback pending;
    final List<Object> queue = new ArrayList<>();
    private final List<ScreenKey> batch = new ArrayList<>();
    private List<Participation> participations = new ArrayList<>();
    private String userId;
    /**
     * Starts at -1, so the first purge with, say, session 3 sees 3 != -1 and resets.
     */
    private int sessionId = -1;
    /**
     * Post-incremented per added event, so the first event gets 0, the next 1, and so on.
     */
    private long sequence;
    private boolean closed;

    EventQueue(ProviderFactory provider, SessionContext context, SdkCache settings) {
        this.config = settings;
    }

    synchronized void addEvent(String name, EventType type, Map<String, Object> properties) {
        // Copies so the caller's map is left unchanged; a caller key "type" is overwritten.
        // String.valueOf gives the constant name, e.g. "SCREEN".
        Map<String, Object> values = new HashMap<>(properties);
        values.put("type", String.valueOf(type));
        addAttributes(name, values);
    }

    synchronized void addAttributes(String name, Map<String, Object> properties) {
        // Events added after close() are dropped without notice.
        if (!closed) {
            // userId and sequence are read now under this lock, so the entry keeps the values from
            // the moment it was added, even though it is built later on the worker.
            uploader.worker.execute(new EntryWriteTask(uploader, LabeledEvent.createBuilder().name(name).eventProperties(properties)
                    .id(userId).timestamp(System.currentTimeMillis()).sequenceNumber(sequence++).properties(new HashMap<String, Object>()), flushing));
        }
    }

    synchronized void addParticipation(Participation participation) {
        if (!closed) {
            participations.add(participation);
        }
    }

    synchronized void updateParticipations(Set<Long> activeIds, List<Participation> current) {
        // Replaces rather than merges: participations added earlier but absent from current are
        // dropped.
        participations = new ArrayList<>(current);
    }

    // Drops what was queued for another session, then takes the current participations.
    synchronized void purge(int currentSessionId, Set<Long> activeIds, List<Participation> current) {
        // Example: with sessionId -1, purge(3, ...) runs the reset. A second purge(3, ...) skips
        // it.
        if (currentSessionId != sessionId) {
            // The callback is stored in pending before the task runs with it.
            new ClearAndResetTask(pending = new PendingResetCallback(this)).run();
        }
        sessionId = currentSessionId;
        updateParticipations(activeIds, current);
    }

    synchronized void enqueueAll(List<ScreenKey> screens) {
        if (!closed) {
            queue.addAll(screens);
        }
    }

    synchronized void enqueueBatch(List<ScreenKey> screens) {
        if (!closed) {
            batch.addAll(screens);
            // One ScheduledCallTask is queued on the uploader's worker for each batch added.
            uploader.worker.execute(new ScheduledCallTask(this));
        }
    }

    synchronized void processQueue() {
        // Batch items join the end of queue, and batch is then emptied.
        queue.addAll(batch);
        batch.clear();
    }

    synchronized boolean needsDispatch() {
        // Also true while written entries await flushing, even when no screens are queued.
        return !queue.isEmpty() || !batch.isEmpty() || flushing.get();
    }

    List<Object> getPending() {
        // Taken outside this lock, because takeSnapshot blocks until the worker has copied the
        // entries.
        List<SerializableEvent> written = uploader.takeSnapshot();
        synchronized (this) {
            processQueue();
            // Result order: participations, then queued items, then written entries.
            List<Object> pending = new ArrayList<Object>(participations);
            pending.addAll(queue);
            pending.addAll(written);
            return pending;
        }
    }

    // Drops the uploaded events once the server has accepted them.
    void confirmUploaded(List<?> events, HttpURLConnection connection) {
        try {
            int status = connection.getResponseCode();
            // Only a 2xx answer removes the items; otherwise they stay for the next upload.
            if (status >= 200 && status < 300) {
                synchronized (this) {
                    queue.removeAll(events);
                }
            }
        } catch (IOException e) {
            // A failed status read leaves the queue as it is, but the uploader is still told
            // below.
            ApptimizeLogger.warning(EventQueue.class.getSimpleName(), "", e);
        }
        // Runs whatever the status, so the uploader's in-flight latch is always counted down.
        uploader.confirm(events, connection);
    }

    synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    synchronized void reset() {
        // Participations and written entries are left untouched by reset.
        queue.clear();
        batch.clear();
    }

    synchronized void close() {
        // Nothing in this class sets closed back to false.
        closed = true;
    }
}
