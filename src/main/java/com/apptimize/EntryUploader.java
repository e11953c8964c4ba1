/*
 * Keeps built entries in a list that only one worker thread touches, and tracks which of them the
 * server accepted. takeSnapshot copies the entries on the worker, then queues a LatchWaitTask for
 * the latch it published. confirm() counts that latch down and queues a PostResponseTask and a
 * CleanupTask on the same worker, so the steps run in call order. Entries are dropped only after a
 * 2xx answer, and the owning queue's flushing flag stays set while any entry remains.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

// Builds the queued entries into records and drops them once an upload of them succeeds.
final class EntryUploader {
    final EventQueue outer;
    /**
     * Latch of the snapshot that is still awaiting confirmation; it is null when none is in
     * flight.
     */
    private final AtomicReference<CountDownLatch> latch = new AtomicReference<>();
    /**
     * Plain list with no lock of its own; takeSnapshot copies it through a worker task for that
     * reason.
     */
    private final List<SerializableEvent> entries = new ArrayList<>();
    /**
     * Entries that got a 2xx answer; dropPostedEntries removes them from entries and then empties
     * this list.
     */
    private final List<SerializableEvent> posted = new ArrayList<>();
    /**
     * First thread seen by checkWorkerThread; a later call from any other thread fails.
     */
    private Thread thread;
    /**
     * Single thread, so queued tasks run strictly in submission order.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    EntryUploader(EventQueue outer) {
        this.outer = outer;
    }

    // The uploader's tasks all run on one thread.
    static void checkWorkerThread(EntryUploader uploader) {
        // Locks the uploader so that two threads cannot both claim the empty slot.
        synchronized (uploader) {
            if (uploader.thread == null) {
                uploader.thread = Thread.currentThread();
            } else if (uploader.thread != Thread.currentThread()) {
                // Example: the first call on worker W records W, and a later call from the main
                // thread throws here.
                throw new IllegalStateException();
            }
        }
    }

    static AtomicReference<CountDownLatch> getLatch(EntryUploader uploader) {
        return uploader.latch;
    }

    static void addBuiltEntry(EntryUploader uploader, BaseBuilder<?, ?> builder, EntryFlushState flushing) {
        // The record is built at write time, and the flag marks the queue as having work left to
        // flush.
        uploader.entries.add(builder.createConfig());
        flushing.set(true);
    }

    static void dropPostedEntries(EntryUploader uploader) {
        // removeAll uses equals, so every entry equal to a posted one is dropped, duplicates
        // included.
        uploader.entries.removeAll(uploader.posted);
        uploader.posted.clear();
        // The flag stays true while unposted entries remain. For example, 5 entries with 3 posted
        // leaves 2, so the flag stays set.
        uploader.outer.flushing.set(!uploader.entries.isEmpty());
    }

    // The entries written so far; the worker then holds further writes until the upload is confirmed (≤ 1 s).
    List<SerializableEvent> takeSnapshot() {
        // A fresh latch is published before the copy, so confirm() can release it even if it is
        // called early.
        CountDownLatch inFlight = new CountDownLatch(1);
        latch.set(inFlight);
        try {
            // The copy runs as a worker task, and get() blocks the caller until it ends, so the
            // copy includes every write queued before it.
            return worker.submit(() -> new ArrayList<SerializableEvent>(entries)).get();
        } catch (InterruptedException | ExecutionException e) {
            ApptimizeLogger.warning(EntryUploader.class.getSimpleName(), "", e);
            // On interruption or failure, an empty list is returned, so that upload carries no
            // written entries.
            return new ArrayList<SerializableEvent>();
        } finally {
            // Queued in finally, so the latch wait is added even when the copy fails.
            worker.execute(new LatchWaitTask(this, inFlight));
        }
    }

    void confirm(List<?> sent, HttpURLConnection connection) {
        // getAndSet(null) means a second confirm finds null and counts nothing down.
        CountDownLatch inFlight = latch.getAndSet(null);
        if (inFlight != null) {
            inFlight.countDown();
        }
        // Both tasks are queued after the LatchWaitTask that takeSnapshot queued, so they run
        // after it.
        worker.execute(new PostResponseTask(this, sent, connection));
        worker.execute(new CleanupTask(this));
    }

    void handleResponse(List<SerializableEvent> sent, HttpURLConnection connection) {
        try {
            // An I/O error is logged and adds nothing to posted, so those entries stay for a later
            // upload.
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                posted.addAll(sent);
            }
        } catch (IOException e) {
            ApptimizeLogger.warning(EntryUploader.class.getSimpleName(), "", e);
        } finally {
            // Disconnects in every case, whether the status read succeeded or not.
            connection.disconnect();
        }
    }
}
