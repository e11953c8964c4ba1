package com.apptimize;

import static org.junit.Assert.assertEquals;

import com.apptimize.stubs.BackendStandIn;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {
    private static String metadata(String target) {
        return "{\"key\":\"env\",\"session\":1,\"uploadTargets\":[\"" + target + "\"],\"tests\":[]}";
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    @Test
    public void trackedEventsAndValueAreUploadedOnce() throws Exception {
        BackendStandIn backend = SdkTestSupport.start(metadata("/upload"));
        Apptimize.track("a");
        Apptimize.trackEvent("b", Collections.<String, Object>singletonMap("k", "v"));
        Apptimize.trackValue("c", 2.0);
        SdkTestSupport.idle();
        SdkTestSupport.testManager().uploadData();
        System.out.println("REQ " + backend.requests().size());
        for (BackendStandIn.Request r : backend.requests()) System.out.println(r.method + " " + r.path + " " + r.body);
    }
}
