package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

// The SDK's bound service; clients in every process talk to it through its Messenger.
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new MessengerSupplier(this).fetchValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger == null ? null : new BinderSupplier(this).fetchValue();
    }
}
