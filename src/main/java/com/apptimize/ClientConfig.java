/*
 * Handler on the given looper that clients reach through its Messenger. A registration message
 * records the sender's reply messenger under the pid in its data. Change messages are forwarded to
 * every other registered client. A client whose send fails is dropped during that relay. The
 * clients map is the only shared state and is guarded by its own lock, which relay holds while it
 * iterates.
 */
package com.apptimize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// The relay the SDK service runs: it keeps the registered clients and passes each store
// change on to the other processes. isLocal() means this process hosts it.
class ClientConfig extends Handler {
    private final boolean local;
    /**
     * Keyed by the pid the client put in its data; a second registration with the same pid
     * replaces the earlier messenger.
     */
    private final Map<Integer, Messenger> clients = new HashMap<>();
    final Messenger messenger = new Messenger(this);

    ClientConfig(Looper looper, boolean local) {
        super(looper);
        this.local = local;
    }

    boolean isLocal() {
        return local;
    }

    Messenger getMessenger() {
        return messenger;
    }

    Uploader getVariableStore(String name) {
        return Uploader.forName(name);
    }

    void handleEvent(Message msg) {
        // An incoming what 1 goes out as what 2, and handleCustomEvent sends a 3 out as 1. The
        // sender's pid, read from the bundle, keeps the message from echoing back to the sender.
        relay(2, msg.getData().getInt(""), msg.getData());
    }

    void handleCustomEvent(Message msg) {
        relay(1, msg.getData().getInt(""), msg.getData());
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 2 registers the sender. Code 4 answers the sender directly with 4. Code 5 relays
        // with arg1 as the sender pid and no data. Unknown codes are ignored.
        switch (msg.what) {
            case 1:
                handleEvent(msg);
                break;
            case 2:
                synchronized (clients) {
                    clients.put(msg.getData().getInt(""), msg.replyTo);
                }
                break;
            case 3:
                handleCustomEvent(msg);
                break;
            case 4:
                send(msg.replyTo, 4, null);
                break;
            case 5:
                relay(5, msg.arg1, null);
                break;
            default:
                break;
        }
    }

    private void relay(int what, int senderPid, Bundle data) {
        synchronized (clients) {
            for (Iterator<Map.Entry<Integer, Messenger>> it = clients.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer, Messenger> client = it.next();
                // getKey() is unboxed against the int pid, so the comparison is by value. Removal
                // goes through the iterator, so dead clients can be dropped mid-loop without a
                // ConcurrentModificationException.
                if (client.getKey() != senderPid && !send(client.getValue(), what, data)) {
                    it.remove();
                }
            }
        }
    }

    private static boolean send(Messenger to, int what, Bundle data) {
        Message out = Message.obtain(null, what);
        if (data != null) {
            out.setData(data);
        }
        try {
            to.send(out);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
}
