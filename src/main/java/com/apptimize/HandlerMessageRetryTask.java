/*
 * Runs ServiceClient.sendWithRetry on the held Message when the task runs. The body is the same as
 * HandlerMessageTask's.
 */
package com.apptimize;

import android.os.Message;

class HandlerMessageRetryTask extends UiTask {
    final ServiceClient outer;
    final Message msg;

    HandlerMessageRetryTask(ServiceClient serviceClient, Message message) {
        this.outer = serviceClient;
        this.msg = message;
    }

    public void run() {
        this.outer.sendWithRetry(this.msg);
    }
}
