/*
 * Dispatches a Message by its what code to the ServiceClient behind the MainMessageHandler. Code 1
 * requests a variable check, 2 applies a variable update, 4 reports idle, 3 notifies the listener,
 * and 5 marks init as sent and disables Apptimize. Any other code goes to handleUnknownMessage.
 */
package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends UiTask {
    final MainMessageHandler outer;
    final Message msg;

    MessageHandlerTask(MainMessageHandler mainMessageHandler, Message message) {
        this.outer = mainMessageHandler;
        this.msg = message;
    }

    public void run() {
        // With fallThrough false, each case returns after its own work. With it true, control
        // continues into the cases below and ends in handleUnknownMessage.
        boolean fallThrough = ControlFlags.fallThrough;
        switch (this.msg.what) {
            case 1:
                ServiceClient.requestVariableCheck(this.outer.outer, this.msg);
                if (!fallThrough) {
                    return;
                }
            case 2:
                this.outer.outer.handleVariableUpdate(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 4:
                this.outer.outer.onIdle();
                if (!fallThrough) {
                    return;
                }
            case 3:
                // Without a listener, code 3 returns here even when fallThrough is set.
                if (this.outer.outer.listener == null) {
                    return;
                }
                // A nonzero arg1 means enabled; zero means disabled.
                if (this.msg.arg1 != 0) {
                    this.outer.outer.listener.onEnabled();
                    if (!fallThrough) {
                        return;
                    }
                }
                this.outer.outer.listener.onDisabled();
                if (!fallThrough) {
                    return;
                }
            case 5:
                this.outer.outer.initSent = true;
                Apptimize.disable();
                if (!fallThrough) {
                    return;
                }
            default:
                MainMessageHandler.handleUnknownMessage(this.outer, this.msg);
        }
    }
}
