package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apptimize.stubs.BackendStandIn;

import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private static String metadata(long testId) {
        // Builds metadata holding a single test whose id is the argument; for example, metadata(7)
        // yields the test id 7 that the first test reads back from the applied payload.
        return "{\"key\":\"env\",\"session\":1,\"tests\":[{\"id\":" + testId + ",\"name\":\"t\",\"variant\":\"v\",\"variantId\":1}]}";
    }

    private static ClickEvent applied() {
        ConfigState state = SdkTestSupport.testManager().getConfig();
        // A null result means no config state exists, which is how failed or rejected metadata
        // shows up in the assertions below.
        return state == null ? null : (ClickEvent) state.getPayload();
    }

    @After
    public void tearDown() {
        // The SDK keeps its setup in static fields shared across tests, so skipping this would
        // leak one test's backend and state into the next.
        SdkTestSupport.reset();
    }

    @Test
    public void setupReachesReadyWithServedMetadataApplied() throws Exception {
        BackendStandIn backend = SdkTestSupport.start(metadata(7));

        assertTrue(Apptimize.isReady());
        assertEquals(7L, (long) applied().getTests().get(0).getTestId());
        assertEquals("/" + SdkTestSupport.APP_KEY, backend.requests().get(0).path);
    }

    @Test
    public void settingNotAcceptedIsRefused() {
        Properties properties = new Properties();
        properties.setProperty("region", "eu");
        try {
            // "region" is not an accepted setting, so setup must throw ConfigException before any
            // core is created, which assertNull confirms.
            Apptimize.setup(RuntimeEnvironment.getApplication(), SdkTestSupport.APP_KEY, properties, null);
            fail();
        } catch (ConfigException expected) {
            assertNull(Apptimize.core);
        }
    }

    @Test
    public void blankKeyCarriesServerAddressAndEveryHelperReadsIt() {
        Properties properties = new Properties();
        // The surrounding spaces show that the helpers trim: the raw value and the region both
        // read back the bare address, logging reads as off, and the polling interval cannot be
        // parsed from an address, so it throws.
        properties.setProperty("", " http://127.0.0.1:1 ");
        ExperimentManager.validateProperties(properties);
        assertEquals("http://127.0.0.1:1", ExperimentManager.getRawValue(properties));
        assertEquals("http://127.0.0.1:1", ExperimentManager.getRegion(properties));
        assertFalse(ExperimentManager.isLoggingEnabled(properties));
        try {
            ExperimentManager.getPollingInterval(properties);
            fail();
        } catch (ConfigException expected) {
        }
    }

    @Test
    public void metadataErrorStatusLeavesStartReadyWithoutMetadata() throws Exception {
        // The metadata path answers with 500, and setup is still expected to finish.
        SdkTestSupport.standIn().fail("/" + SdkTestSupport.APP_KEY, 500);
        SdkTestSupport.setup();
        assertStartedWithoutMetadata();
    }

    @Test
    public void malformedMetadataLeavesStartReadyWithoutMetadata() throws Exception {
        SdkTestSupport.start("not json");
        assertStartedWithoutMetadata();
    }

    private static void assertStartedWithoutMetadata() {
        assertTrue(Apptimize.isReady());
        // A count of zero shows that the metadata attempt counted the latch down even though it
        // failed, so setup's await did not merely time out.
        assertEquals(0, Apptimize.metadataLatch.getCount());
        assertNull(applied());
        assertEquals("/" + SdkTestSupport.APP_KEY, SdkTestSupport.backend.requests().get(0).path);
    }

    @Test
    public void olderMetadataIsAppliedOnlyOverAnotherOwners() throws Exception {
        SdkTestSupport.start(metadata(7));
        // The installation's own user id acts as the owner of self-issued updates.
        String self = ExceptionFormatter.getUserId();
        // Sequence 0 from the same owner is older than the served metadata, so test 7 stays
        // applied; sequence 5 from another owner replaces it; sequence 0 from self is then applied
        // because the current owner differs.
        update(0, self, "stale");
        assertEquals(7L, (long) applied().getTests().get(0).getTestId());
        update(5, "another-owner", "newer");
        assertEquals("newer", applied().getKey());
        update(0, self, "older-over-another-owner");
        assertEquals("older-over-another-owner", applied().getKey());
    }

    private static void update(int sequence, String owner, String key) {
        ClickEvent metaData = new ClickEvent(key, 2, Collections.<String>emptyList(),
                Collections.<LifecycleEvent>emptyList(), Collections.<String>emptySet());
        // run() executes the task on the calling thread rather than queueing it, so the assertion
        // that follows sees its result at once.
        new MetaDataUpdateTask(Apptimize.configManager, sequence, new MetaMetaData(sequence, owner), metaData, new ExperimentState(),
                Collections.emptySet(), SdkTestSupport.testManager().createSnapshot(), null).run();
    }

    @Test
    public void notReadyWhileSuspendedOrSwitchedOff() throws Exception {
        SdkTestSupport.start(null);
        try {
            // The finally block resumes the guard, so a failing assertion cannot leave it
            // suspended for later tests.
            ReflectionGuard.suspend();
            assertFalse(Apptimize.isReady());
            ReflectionGuard.resume();
            Apptimize.settings.setEnabled(true);
            assertFalse(Apptimize.isReady());
        } finally {
            ReflectionGuard.resume();
        }
    }
}
