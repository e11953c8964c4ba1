/*
 * Supplies the IBinder of the given service's messenger, read again on every fetchValue call.
 */
package com.apptimize;

import android.os.IBinder;

class BinderSupplier extends ParseConfig<IBinder> {
    final ApptimizeService service;

    BinderSupplier(ApptimizeService apptimizeService) {
        service = apptimizeService;
    }

    @Override
    public IBinder fetchValue() {
        return service.messenger.getBinder();
    }
}
