/*
 * Receives messages on the given looper and hands each one to the thread pool as a task, so the
 * work runs off the looper's thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainMessageHandler extends Handler {
    final ServiceClient outer;

    MainMessageHandler(ServiceClient serviceClient, Looper mainLooper) {
        super(mainLooper);
        this.outer = serviceClient;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        ThreadPool.run(ServiceClient.TAG, new MessageHandlerTask(this, msg));
    }

    /**
     * Static entry point to the base Handler.handleMessage, which this class overrides and so
     * cannot otherwise be reached from outside the instance.
     */
    static void handleUnknownMessage(MainMessageHandler handler, Message msg) {
        handler.handleUnknown(msg);
    }

    private void handleUnknown(Message msg) {
        super.handleMessage(msg);
    }
}
