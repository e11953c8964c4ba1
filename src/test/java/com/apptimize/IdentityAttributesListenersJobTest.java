/*
 * Tests customer user ids, attributes and the app's listeners. Each test starts the SDK with the
 * two tests in META, registers one Recorder for every listener kind, changes the id or attributes,
 * and compares the calls recorded after the main looper is idled. Recorder.take idles first and
 * then empties the list, so each assertion sees only the calls since the previous take. tearDown
 * clears the debug flag and both run listeners before resetting the SDK.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IdentityAttributesListenersJobTest {
    // Tests 7 "t" and 8 "u"; 7's variant sets variable k to "x".
    private static final String META = "{\"key\":\"env\",\"session\":1,\"tests\":["
            + "{\"id\":7,\"name\":\"t\",\"variant\":\"v\",\"variantId\":1,\"editVariables\":{\"k\":\"x\"}},"
            + "{\"id\":8,\"name\":\"u\",\"variant\":\"w\",\"variantId\":2}]}";

    /**
     * One instance per test, registered for several listener kinds, so its list interleaves their
     * calls.
     */
    private final Recorder recorder = new Recorder();

    // Every listener kind: records its calls, and whether each ran on the main looper.
    static final class Recorder implements Apptimize.OnTestEnrollmentChangedListener, Apptimize.OnTestRunListener,
            Apptimize.OnExperimentRunListener, Apptimize.OnExperimentsProcessedListener, VariableChangeListener {
        final List<String> calls = new ArrayList<String>();
        /**
         * Set as soon as any callback runs off the main looper and never cleared, so a single such
         * call fails the last check of the first test.
         */
        boolean offMain;

        private void add(String call) {
            // The compound OR keeps the flag true once it has been set.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            calls.add(call);
        }

        public void onEnrolledInTest(ApptimizeTestInfo info) {
            add("enrolled " + info.getTestName() + " " + info.getEnrolledVariantName());
        }

        public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
            add("unenrolled " + info.getTestName() + " " + reason);
        }

        public void onTestRun(ApptimizeTestInfo info, Apptimize.IsFirstTestRun first) {
            add("testRun " + info.getTestName() + " " + first);
        }

        public void onExperimentRun(String test, String variant, boolean first) {
            add("experimentRun " + test + " " + variant + " " + first);
        }

        public void onExperimentsProcessed() {
            add("processed");
        }

        public void onVariablesChanged(VariableStore.Values values) {
            // Reads the first changed value as a StringValue; the variant in META sets only k, to
            // x.
            add("variables " + ((StringValue) values.get().get(0)).getStringValue());
        }

        List<String> take() {
            // Idling first runs the posted callbacks, so main-looper calls are in the list before
            // it is copied and cleared.
            SdkTestSupport.idle();
            List<String> taken = new ArrayList<String>(calls);
            calls.clear();
            return taken;
        }
    }

    private static Map<String, Object> map(String key, Object value) {
        return Collections.singletonMap(key, value);
    }

    private void startAndRegister() throws Exception {
        SdkTestSupport.start(META);
        Apptimize.setOnTestEnrollmentChangedListener(recorder);
        Apptimize.setOnTestRunListener(recorder);
        Apptimize.setOnExperimentRunListener(recorder);
        Apptimize.addOnExperimentsProcessedListener(recorder);
        // Discards the calls made during start and registration, so each test begins with an empty
        // list.
        recorder.take();
    }

    @After
    public void tearDown() {
        BuildFlags.debug = false;
        // The two run listeners are static fields and are cleared here by hand, before the reset.
        Apptimize.experimentRunListener = null;
        Apptimize.testRunListener = null;
        SdkTestSupport.reset();
    }

    @Test
    public void eachListenerKindIsCalledOnTheMainLooperWhenItsEventHappens() throws Exception {
        startAndRegister();
        // The recorder also receives variable changes through the test manager's variable
        // listeners.
        SdkTestSupport.testManager().variables.listeners.add(recorder);
        // The schedule change is awaited with a latch and a five-second limit rather than read
        // from the recorder.
        final CountDownLatch scheduled = new CountDownLatch(1);
        SdkTestSupport.testManager().addListener(new ConfigListener() {
            public void onScheduleChanged() {
                scheduled.countDown();
            }
        });

        Apptimize.setUserAttribute("a", 1);
        // One attribute change triggers one evaluation: experiments processed, then variable k
        // reported with the variant's x.
        assertEquals(Arrays.asList("processed", "variables x"), recorder.take());
        assertTrue(scheduled.await(5, TimeUnit.SECONDS));

        assertEquals("x", Apptimize.getString("k", "d"));
        // The first read of k runs test t, giving experimentRun with true and testRun YES; a
        // second read gives false and NO.
        assertEquals(Arrays.asList("experimentRun t v true", "testRun t YES"), recorder.take());
        Apptimize.getString("k", "d");
        assertEquals(Arrays.asList("experimentRun t v false", "testRun t NO"), recorder.take());

        Apptimize.setCustomerUserId("cu");
        // containsAll is used because the list holds other calls as well as the two enrolments.
        assertTrue(recorder.take().containsAll(Arrays.asList("enrolled t v", "enrolled u w")));
        // No callback in any of the steps above ran off the main looper.
        assertFalse(recorder.offMain);
    }

    @Test
    public void changingTheCustomerUserIdUnenrolsEachTestStoresTheIdAndResetsUserAttributes() throws Exception {
        startAndRegister();
        Apptimize.setUserAttribute("a", 1);
        Apptimize.setAttributes(AttributeKey.SEGMENT, map("s", 2));
        recorder.take();

        Apptimize.setCustomerUserId("cu");

        // In order: both tests unenrolled with CUSTOMER_USER_ID_CHANGED, one processing pass, then
        // both enrolled again.
        assertEquals(Arrays.asList("unenrolled t CUSTOMER_USER_ID_CHANGED", "unenrolled u CUSTOMER_USER_ID_CHANGED",
                "processed", "enrolled t v", "enrolled u w"), recorder.take());
        assertEquals("cu", Apptimize.getUserId());
        assertEquals("cu", Apptimize.core.getUserId());
        // The id is also stored on the device, readable through DeviceUtils.
        assertEquals("cu", DeviceUtils.getStoredKey(RuntimeEnvironment.getApplication()));
        // The id change resets user attributes, while segment attributes remain.
        assertNull(Apptimize.getAttribute(AttributeKey.USER, "a"));
        assertEquals(2, Apptimize.getAttribute(AttributeKey.SEGMENT, "s"));
    }

    @Test
    public void theSameIdAgainChangesNothingAndNullForgetsTheStoredId() throws Exception {
        startAndRegister();
        Apptimize.setCustomerUserId("cu");
        recorder.take();

        Apptimize.setCustomerUserId("cu");
        // Setting the same id again produces no call at all.
        assertEquals(Collections.emptyList(), recorder.take());

        // null counts as a change: tests are unenrolled, and both the stored id and the manager's
        // id are cleared.
        Apptimize.setCustomerUserId(null);
        assertTrue(recorder.take().contains("unenrolled t CUSTOMER_USER_ID_CHANGED"));
        assertNull(DeviceUtils.getStoredKey(RuntimeEnvironment.getApplication()));
        assertNull(SdkTestSupport.testManager().getUserId());
    }

    @Test
    public void attributesSetReadBackAndClearedGiveTheStoresValuesAndEachChangeReEvaluates() throws Exception {
        startAndRegister();

        Apptimize.setUserAttribute("a", 1);
        Apptimize.setUserAttributes(map("b", "x"));
        Apptimize.setAttributes(AttributeKey.USER_PROFILE, map("p", true));
        // Each of the three attribute calls triggers one evaluation, including the one through
        // setAttributes with USER_PROFILE.
        assertEquals(Arrays.asList("processed", "processed", "processed"), recorder.take());

        Map<String, Object> user = new HashMap<String, Object>();
        user.put("a", 1);
        user.put("b", "x");
        // setUserAttribute and setUserAttributes both write to the USER map, which equals a map of
        // both entries.
        assertEquals(user, Apptimize.getAttributes(AttributeKey.USER));
        assertEquals(true, Apptimize.getAttribute(AttributeKey.USER_PROFILE, "p"));
        // listenerHub.getUserAttribute reads the same USER values.
        assertEquals("x", Apptimize.listenerHub.getUserAttribute("b"));

        Apptimize.clearAttributes(AttributeKey.USER);
        // Clearing USER triggers one evaluation and leaves USER_PROFILE untouched.
        assertEquals(Arrays.asList("processed"), recorder.take());
        assertTrue(Apptimize.getAttributes(AttributeKey.USER).isEmpty());
        assertEquals(true, Apptimize.getAttribute(AttributeKey.USER_PROFILE, "p"));
    }

    @Test
    public void anUnchangedValueOrAnExposureRecordDoesNotReEvaluate() throws Exception {
        startAndRegister();
        Apptimize.setUserAttribute("a", 1);
        recorder.take();

        // Setting a to the value it already holds and writing an EXPOSURE attribute both leave the
        // list empty, yet the exposure value is stored.
        Apptimize.setUserAttribute("a", 1);
        Apptimize.setAttributes(AttributeKey.EXPOSURE, map("e", 3));

        assertEquals(Collections.emptyList(), recorder.take());
        assertEquals(3, Apptimize.getAttribute(AttributeKey.EXPOSURE, "e"));
    }

    @Test
    public void callsBeforeSetupWarnOrWaitAndSetupPicksUpWhatWasKept() throws Exception {
        // Debug is on only for the first call, so its warning is the first log under the SDK's
        // tag.
        BuildFlags.debug = true;
        Apptimize.setCustomerUserId("early");
        SdkTestSupport.idle();
        assertEquals(Log.WARN, ShadowLog.getLogsForTag(Apptimize.logTag).get(0).type);
        BuildFlags.debug = false;
        // These calls before setup are kept: after start the attribute is set and the listener
        // gets processed.
        Apptimize.setUserAttributes(map("a", 1));
        Apptimize.setOnTestEnrollmentChangedListener(recorder);
        Apptimize.addOnExperimentsProcessedListener(recorder);
        SdkTestSupport.idle();

        SdkTestSupport.start(META);

        assertTrue(recorder.take().contains("processed"));
        assertEquals(1, Apptimize.getAttribute(AttributeKey.USER, "a"));
        // The early customer id is not carried over, so the core has no user id after start.
        assertNull(Apptimize.core.getUserId());
        Apptimize.setCustomerUserId("cu");
        // A later id change still reaches the listener registered before setup.
        assertTrue(recorder.take().contains("unenrolled t CUSTOMER_USER_ID_CHANGED"));
    }

    @Test
    public void runListenersSetBeforeSetupAreCalledWhenTheTestRuns() throws Exception {
        // Run listeners set before setup are called once the test runs after start.
        Apptimize.setOnTestRunListener(recorder);
        Apptimize.setOnExperimentRunListener(recorder);
        SdkTestSupport.start(META);
        recorder.take();

        assertEquals("x", Apptimize.getString("k", "d"));
        assertEquals(Arrays.asList("experimentRun t v true", "testRun t YES"), recorder.take());
    }

    @Test
    public void aSwitchedOffSdkLeavesTheCallsUndone() throws Exception {
        startAndRegister();
        // The processed listener is removed and then re-added while switched off; the test expects
        // no call from it afterwards.
        Apptimize.removeOnExperimentsProcessedListener(recorder);
        // After setEnabled(true), the id, attribute and listener calls below are expected to have
        // no effect.
        Apptimize.settings.setEnabled(true);

        Apptimize.setCustomerUserId("cu");
        Apptimize.setUserAttributes(map("a", 1));
        Apptimize.addOnExperimentsProcessedListener(recorder);
        SdkTestSupport.idle();
        Apptimize.settings.setEnabled(false);
        // The attribute set after setEnabled(false) adds no call to the list either.
        Apptimize.setUserAttribute("b", 2);

        assertEquals(Collections.emptyList(), recorder.take());
        // Neither the id nor attribute a was stored while switched off.
        assertNull(Apptimize.core.getUserId());
        assertNull(Apptimize.getAttribute(AttributeKey.USER, "a"));
    }
}
