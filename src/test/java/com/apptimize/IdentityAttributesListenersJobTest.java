package com.apptimize;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentityAttributesListenersJobTest {
    private static final String META = "{\"key\":\"env\",\"session\":1,\"tests\":[{\"id\":7,\"name\":\"t\",\"variant\":\"v\",\"variantId\":1,\"editVariables\":{\"k\":\"x\"}}]}";
    final List<String> events = new ArrayList<String>();

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    @Test
    public void probe() throws Exception {
        SdkTestSupport.start(META);
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo i) { events.add("enrolled " + i.getTestName()); }
            public void onUnenrolledInTest(ApptimizeTestInfo i, Apptimize.UnenrollmentReason r) { events.add("unenrolled " + i.getTestName() + " " + r); }
        });
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            public void onTestRun(ApptimizeTestInfo i, Apptimize.IsFirstTestRun f) { events.add("run " + i.getTestName() + " " + f); }
        });
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            public void onExperimentRun(String t, String v, boolean f) { events.add("exp " + t + " " + v + " " + f); }
        });
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            public void onExperimentsProcessed() { events.add("processed"); }
        });
        SdkTestSupport.idle();
        System.out.println("EVENTS0 " + events + " info=" + Apptimize.getTestInfo());
        Apptimize.setUserAttribute("a", "x");
        SdkTestSupport.idle();
        Thread.sleep(500);
        SdkTestSupport.idle();
        System.out.println("EVENTS1 " + events + " attr=" + Apptimize.getAttribute(AttributeKey.USER, "a") + " all=" + Apptimize.getAttributes(AttributeKey.USER));
        Apptimize.setCustomerUserId("cu");
        SdkTestSupport.idle();
        Thread.sleep(500);
        SdkTestSupport.idle();
        System.out.println("EVENTS2 " + events + " uid=" + Apptimize.getUserId() + " tm=" + SdkTestSupport.testManager().getUserId());
        events.add("get " + Apptimize.getString("k", "d"));
        SdkTestSupport.idle(); Thread.sleep(300); SdkTestSupport.idle();
        events.add("get " + Apptimize.getString("k", "d"));
        System.out.println("stored=" + DeviceUtils.getStoredKey(org.robolectric.RuntimeEnvironment.getApplication()));
        SdkTestSupport.idle();
        Thread.sleep(500);
        SdkTestSupport.idle();
        System.out.println("EVENTS3 " + events);
    }
}
