package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.apptimize.stubs.BackendStandIn;

import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Starts the backend stand-in and sets the SDK up on Robolectric's application against it.
final class SdkTestSupport {
    static final String APP_KEY = "app-key";
    static BackendStandIn backend;

    static BackendStandIn standIn() throws Exception {
        backend = new BackendStandIn();
        return backend;
    }

    // Stand-in serving the metadata (if any) under the app key, then setup and wait until ready.
    static BackendStandIn start(String metadata) throws Exception {
        standIn();
        if (metadata != null) {
            backend.serve("/" + APP_KEY, metadata);
        }
        setup();
        return backend;
    }

    static void setup() throws Exception {
        setup(backend.address());
    }

    // Setup against the given server address (e.g. a DashboardStandIn's).
    static void setup(String address) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("", address);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(5000L);
        Application app = RuntimeEnvironment.getApplication();
        // ApptimizeService is bound as the SDK's manifest would declare it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                Robolectric.setupService(ApptimizeService.class).onBind(null));
        Apptimize.setup(app, APP_KEY, properties, options);
        long end = System.currentTimeMillis() + 10000;
        while (!Apptimize.isReady() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        Apptimize.metadataLatch.await(5, TimeUnit.SECONDS);
        idle();
    }

    // Waits for the SDK's dispatcher queue and runs the main looper.
    static void idle() {
        Apptimize.isReady();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // [[activity class], [decor view class, 0], ..., [view class, index in parent]]
    static JSONArray path(Activity activity, View view) {
        LinkedList<JSONArray> steps = new LinkedList<>();
        View step = view;
        for (; step.getParent() instanceof ViewGroup; step = (View) step.getParent()) {
            steps.addFirst(new JSONArray().put(step.getClass().getName()).put(((ViewGroup) step.getParent()).indexOfChild(step)));
        }
        steps.addFirst(new JSONArray().put(step.getClass().getName()).put(0));
        steps.addFirst(new JSONArray().put(activity.getClass().getName()));
        return new JSONArray(steps);
    }

    static TestManager testManager() {
        return Apptimize.listenerHub.getDataStore();
    }

    static void reset() {
        if (backend != null) {
            backend.close();
            backend = null;
        }
        Apptimize.core = null;
        Apptimize.settings = null;
        Apptimize.listenerHub = null;
        Apptimize.provider = null;
        Apptimize.configManager = null;
        Apptimize.eventQueue = null;
        Apptimize.enrollmentListener = null;
        Apptimize.listeners.clear();
        Apptimize.pendingAttributes.clear();
        Apptimize.storedAttributes.clear();
        Apptimize.metadataLatch = new CountDownLatch(1);
    }
}
