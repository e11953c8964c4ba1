/*
 * Builds a ProviderFactory from the application context and the caller context's class loader. It
 * publishes the factory through an AtomicReference for the code that created the task.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerCreationTask extends UiTask {
    final Context appCtx;
    final Context ctx;
    final AtomicReference managerReference;

    ManagerCreationTask(Context context, Context callerContext, AtomicReference atomicReference) {
        this.appCtx = context;
        this.ctx = callerContext;
        this.managerReference = atomicReference;
    }

    public void run() {
        // appCtx must be an Application instance; any other Context makes this cast throw
        // ClassCastException.
        ProviderFactory providerFactory = new ProviderFactory((Application) this.appCtx, this.ctx.getClassLoader());
        this.managerReference.set(providerFactory);
    }
}
