/*
 * Robolectric test that runs the example end to end against a local BackendStandIn. It serves one
 * canned metadata reply, binds ApptimizeService, starts ExampleActivity pointed at the backend,
 * and waits for the SDK to report ready. It then prints the activity's report and every request
 * the backend recorded. It asserts nothing, so it only shows what happened.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeService;
import com.apptimize.stubs.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs the example against the backend stand-in and prints what came back.
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // try-with-resources closes the backend even if the wait loop or the prints throw.
        try (BackendStandIn backend = new BackendStandIn()) {
            // Registers the reply under the path built from the app key: one test with id 42 and
            // variant "v".
            backend.serve("/" + ExampleActivity.APP_KEY,
                    "{\"key\":\"env\",\"session\":1,\"tests\":[{\"id\":42,\"name\":\"example\",\"variant\":\"v\",\"variantId\":1}]}");
            Application app = RuntimeEnvironment.getApplication();
            // Makes bindService calls for the ApptimizeService component get this service's
            // binder, so the connect in Apptimize.start reaches a live service.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                    Robolectric.setupService(ApptimizeService.class).onBind(null));
            // ExampleActivity.onCreate reads this extra and passes the backend address to setup as
            // a property.
            Intent intent = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.SERVER, backend.address());
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            // Polls at most 1000 times, idling the main looper each round so main-thread posts
            // run, then sleeping 10 ms: about 10 s at most. If the SDK never becomes ready, the
            // report is printed anyway.
            for (int i = 0; i < 1000 && !Apptimize.isReady(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("example: " + activity.report());
            for (BackendStandIn.Request request : backend.requests()) {
                System.out.println("stand-in got: " + request.method + " " + request.path + " " + request.body);
            }
        }
    }
}
