/*
 * Defers ServiceClient.sendWithRetry for one android.os.Message until the task runs, using the
 * client and message captured at construction.
 */
package com.apptimize;

import android.os.Message;

class HandlerMessageTask extends UiTask {
    final ServiceClient outer;
    final Message msg;

    HandlerMessageTask(ServiceClient serviceClient, Message message) {
        this.outer = serviceClient;
        this.msg = message;
    }

    public void run() {
        this.outer.sendWithRetry(this.msg);
    }
}
