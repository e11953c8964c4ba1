/*
 * Client side of a Messenger link between this process and ApptimizeService. It binds to the
 * service and registers a reply messenger along with its pid. It then sends events, custom events,
 * sync, stop and init requests as Messages with codes 1 to 6, queued on a single-thread serial
 * executor unless the config is local. connectedLatch holds senders back until registration
 * finishes, and resetConnection re-arms it after the service dies.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class ServiceClient extends ServiceChannel {
    /**
     * Message keys and log text are looked up by index, so the order must match every use below.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };
    static final String TAG = ServiceClient.class.getSimpleName();

    final ClientConfig config;
    final Context context;
    final ProcessInfo eventSink;
    /**
     * Stays null until setListener is called.
     */
    ServiceListener listener = null;

    private final int pid;
    Messenger serviceMessenger = null;
    /**
     * Makes connect issue only one bind until resetConnection clears the flag.
     */
    private boolean connecting = false;
    private WorkerThread identity;

    private Messenger replyMessenger;

    boolean initSent = false;

    /**
     * Counted down when registerClient finishes; senders block on it in connectAndWait.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
    /**
     * Holds at most one scheduled mismatch check per variable name; a newer check cancels the
     * older one.
     */
    private Map<String, Future> pendingChecks = new HashMap<>();

    // Reverses the XOR encoding applied to the string table.
    private static String decode(String encoded) {
        // The key repeats every five characters, and applying the same XOR again restores the
        // input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public void resetConnection() {
        this.serviceMessenger = null;
        // A fresh latch makes later senders wait for the next registration instead of passing
        // through the old latch, which was already released.
        this.connectedLatch = new CountDownLatch(1);

        synchronized (this) {
            connecting = false;
        }
    }

    private ServiceConnection connection = new MessengerConnection(this);

    public ServiceClient(ClientConfig config, Context context, ProcessInfo eventSink) {
        this.config = config;
        this.context = context;
        this.eventSink = eventSink;
        pid = android.os.Process.myPid();
        identity = WorkerThread.getInstance();
        // Replies are handled on the worker thread's looper, not on the thread that calls in.
        replyMessenger = new Messenger(new MainMessageHandler(this, identity.getLooper()));
    }

    @Override
    public int getPid() {
        return this.pid;
    }

    @Override
    public void connect() {
        synchronized (this) {
            // A second call while a bind is outstanding returns without binding again.
            if (this.connecting) {
                return;
            }

            connecting = true;
        }

        Intent apptimizeIntent = new Intent(context, ApptimizeService.class);
        context.bindService(apptimizeIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void connectAndWait() throws InterruptedException {
        connect();
        // await has no timeout, so this blocks until the latch is released or the thread is
        // interrupted.
        connectedLatch.await();
    }

    final void registerClient() {
        Bundle data = new Bundle();
        data.putInt(STRINGS[19], pid);

        Message msg = Message.obtain();
        msg.what = 2;
        msg.replyTo = replyMessenger;
        msg.setData(data);

        boolean retry = true;
        // Makes up to three attempts. Only a TransactionTooLargeException causes a retry, after a
        // 30 ms pause; other remote errors are logged and end the loop.
        for (int attempt = 0; retry && attempt < 3; attempt++) {
            retry = false;

            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e2) {
                        // ignored, retry anyway
                    }
                } else {
                    ApptimizeLogger.errorTagged(TAG, STRINGS[18], e);
                }
            }
        }
        // Released whether or not the send succeeded, so waiting senders always go ahead once
        // registration has run.
        connectedLatch.countDown();
    }

    final void onIdle() {
    }

    final void sendWithRetry(Message msg) {
        boolean retry = true;
        // Makes up to three attempts, and each one reconnects first. Catch order matters:
        // DeadObjectException is a RemoteException subclass, so it must be caught first to reach
        // the reset-and-retry path. Example: a dead binder on attempt one resets the connection,
        // and attempt two binds again and waits for registration.
        for (int attempt = 0; retry && attempt < 3; attempt++) {
            retry = false;

            try {
                connectAndWait();
                serviceMessenger.send(msg);
            } catch (DeadObjectException e) {
                this.resetConnection();
                retry = true;
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e2) {
                        // ignored, retry anyway
                    }
                } else {
                    ApptimizeLogger.errorTagged(TAG, STRINGS[17], e);
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting is logged and not retried, so this message is
                // dropped.
                ApptimizeLogger.errorTagged(TAG, STRINGS[16], e);
            }
        }
    }

    @Override
    public void sendEvent(final String user, final String event, final long elapsedTime, final Object[] variables) {
        DataUtils.prepareArgs(variables);

        Bundle data = new Bundle();
        data.putString(STRINGS[13], user);
        data.putString(STRINGS[12], event);
        data.putLong(STRINGS[14], elapsedTime);
        data.putInt(STRINGS[11], pid);
        data.putSerializable(STRINGS[15], variables);

        final Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);

        // In local mode the message goes straight to the config on the calling thread. Otherwise
        // the serial executor sends messages in the order they were submitted.
        if (config.isLocal()) {
            this.config.handleEvent(msg);
        } else {
            executor.execute(new MessageDispatchTask(this, msg));
        }
    }

    @Override
    public void sendCustomEvent(final String user, final String event, final long elapsedTime, final Object[] variables) {
        // Uses the same layout as sendEvent, but with different keys and message code 3.
        DataUtils.prepareArgs(variables);

        Bundle data = new Bundle();
        data.putString(STRINGS[4], user);
        data.putString(STRINGS[3], event);
        data.putLong(STRINGS[1], elapsedTime);
        data.putInt(STRINGS[0], pid);
        data.putSerializable(STRINGS[2], variables);

        final Message msg = Message.obtain();
        msg.what = 3;
        msg.setData(data);

        if (config.isLocal()) {
            this.config.handleCustomEvent(msg);
        } else {
            executor.execute(new MessageDispatchTask(this, msg));
        }
    }

    @Override
    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendSyncRequest() {
        final Message msg = Message.obtain();
        msg.what = 4;
        // The pid and the reply messenger let the service answer this process's sync request.
        msg.arg1 = android.os.Process.myPid();
        msg.replyTo = this.replyMessenger;

        executor.execute(new HandlerMessageTask(this, msg));
    }

    @Override
    public void sendStopRequest() {
        final Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = android.os.Process.myPid();

        executor.execute(new HandlerMessageTask(this, msg));
    }

    @Override
    public void sendInit() {
        // Once initSent is true, later calls return without queuing again. Init uses the retrying
        // task, unlike sync and stop.
        if (this.initSent) {
            return;
        }

        this.initSent = true;

        final Message msg = Message.obtain();
        msg.what = 6;

        executor.execute(new HandlerMessageRetryTask(this, msg));
    }

    private void scheduleVariableCheck(Message msg) {
        Bundle data = msg.getData();
        String name = data.getString(STRINGS[20]);
        long value = data.getLong(STRINGS[21]);
        Stopwatch store = config.getVariableStore(name).getStopwatch();
        // Locking the store serializes this check with other code that locks the same store. start
        // runs before the checksum is read.
        synchronized (store) {
            store.start();
            long currentValue = store.getElapsedTime();
            // On a mismatch, any earlier check for this name is cancelled and a
            // ChecksumMismatchTask is scheduled to run after 2000 ms. Example: the service reports
            // 5 and the local value is 7, so a check is scheduled. If the next message reports 7,
            // the check is cancelled and removed.
            if (value != currentValue) {
                Future possibleFuture = pendingChecks.get(name);
                if (possibleFuture != null) {
                    possibleFuture.cancel(false);
                }
                ScheduledFuture<?> future = ExecutorHolder.executor.schedule(new ChecksumMismatchTask(this, name, value, currentValue), 2000, TimeUnit.MILLISECONDS);
                pendingChecks.put(name, future);
            } else {
                Future possibleFuture = pendingChecks.get(name);
                if (possibleFuture != null) {
                    possibleFuture.cancel(false);
                    pendingChecks.remove(name);
                }
            }
        }
    }

    final void handleVariableUpdate(Message msg) {
        Bundle data = msg.getData();
        String qualifiedVarName = data.getString(STRINGS[7]);
        String name = data.getString(STRINGS[10]);
        long expectedChecksum = data.getLong(STRINGS[8]);
        Object[] args = (Object[]) data.getSerializable(STRINGS[6]);

        // apply takes the arguments sent by the service, and its result is compared with the
        // checksum the service sent.
        long actualChecksum = config.getVariableStore(qualifiedVarName).apply(name, args);
        if (expectedChecksum != actualChecksum) {
            // Mismatches are logged and reported as VALUE_MISMATCH, except for one name from the
            // string table, which is never reported.
            if (!name.equals(STRINGS[5])) {
                ApptimizeLogger.warning(TAG, String.format(STRINGS[9], name, qualifiedVarName, Arrays.toString(args), expectedChecksum, actualChecksum));
                eventSink.report(ErrorCodes.VALUE_MISMATCH, new VariableMismatchEvent(this, qualifiedVarName, name, args, expectedChecksum, actualChecksum));
            }
        }
    }

    /**
     * Static entry point to the private scheduling method.
     */
    static void requestVariableCheck(ServiceClient client, Message message) {
        client.scheduleVariableCheck(message);
    }
}
