package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainMessageHandler extends Handler {
    final ServiceClient serviceClient;

    MainMessageHandler(ServiceClient serviceClient, Looper mainLooper) {
        super(mainLooper);
        this.serviceClient = serviceClient;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        ThreadPool.submit(ServiceClient.TAG, new MessageHandlerTask(this, msg));
    }
}
