/*
 * Deferred send: when run, passes the stored Android Message to the ServiceClient's sendWithRetry.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends UiTask {
    final ServiceClient client;
    final Message msg;

    MessageDispatchTask(ServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.client.sendWithRetry(this.msg);
    }
}
