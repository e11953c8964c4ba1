/*
 * Starts the SDK against a BackendStandIn serving one metadata document and checks three things:
 * runTest invokes the Block method that a code block names, variable reads give the variant's
 * value or the app's default, and participations are queued and uploaded. start() registers the
 * metadata under the app key with an upload target on the same backend, then runs setup. Tests
 * count participations by reading the pending event queue, and tearDown resets the shared static
 * SDK state after each test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apptimize.stubs.BackendStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeBlockAndVariablesJobTest {
    // test 7, variant 11: its values under editVariables, the defaults under variables, code blocks by method name
    private static String metadata(String uploadTarget) {
        // The upload target is the backend's own address, so the body that uploadData sends can be
        // read back from its requests. The code blocks map to Block methods: block to variant1,
        // gone to a name Block lacks, and checked, fails and sneaky to methods whose signatures or
        // run-time behaviour differ.
        return "{\"key\":\"env\",\"session\":1,\"uploadTargets\":[\"" + uploadTarget + "\"],\"tests\":[{\"id\":7,"
                + "\"name\":\"t\",\"variant\":\"v1\",\"variantId\":11,"
                + "\"variables\":{\"s\":\"base\",\"i\":1,\"d\":0.5,\"b\":false,\"onlyDefault\":\"x\"},"
                + "\"editVariables\":{\"s\":\"hi\",\"i\":5,\"d\":2.5,\"b\":true},"
                + "\"codeBlocks\":{\"block\":\"variant1\",\"gone\":\"variant9\",\"checked\":\"checked\","
                + "\"fails\":\"fails\",\"sneaky\":\"sneaky\"}}]}";
    }

    /**
     * Receiver for runTest: every method records its own name in ran, so a test can read back
     * which branch ran.
     */
    public static class Block extends ApptimizeTest {
        final List<String> ran = new ArrayList<String>();

        public void baseline() {
            ran.add("baseline");
        }

        public void variant1() {
            ran.add("variant1");
        }

        public void checked() throws Exception {
            ran.add("checked");
        }

        public void fails() {
            ran.add("fails");
            // Thrown after recording, so the test sees that the variant started before the
            // exception left it.
            throw new IllegalStateException("variant failed");
        }

        public void sneaky() {
            ran.add("sneaky");
            // Throws a checked Exception from a method that declares none; the test asserts that
            // it does not reach the caller and that baseline does not run after it.
            Block.<RuntimeException>raise(new Exception("checked at run time"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Exception> void raise(Exception e) throws E {
            // The cast to E is erased at run time, so the checked exception is thrown unchanged
            // while the compiler only sees E, here RuntimeException.
            throw (E) e;
        }
    }

    private BackendStandIn backend;

    private void start() throws Exception {
        backend = SdkTestSupport.standIn();
        // The metadata is registered before setup runs, so it is already being served when setup
        // starts.
        backend.serve("/" + SdkTestSupport.APP_KEY, metadata(backend.address() + "/upload"));
        SdkTestSupport.setup();
    }

    private static List<String> run(String codeBlock) {
        Block block = new Block();
        Apptimize.runTest(codeBlock, block);
        // The list comes from a fresh Block, so it holds only this run's calls.
        return block.ran;
    }

    private static List<Object> queued() {
        return Apptimize.eventQueue.getPending();
    }

    private static <T> T read(String name, String variant, T defaultValue) {
        return Apptimize.listenerHub.getVariableValue(new ApptimizeVar<T>(name, "", variant, defaultValue));
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    @Test
    public void runningATestInvokesTheVariantAndItsParticipationIsUploaded() throws Exception {
        start();

        assertEquals("[variant1]", run("block").toString());
        // The run queues a participation carrying the metadata's test id 7 and variant id 11.
        Participation participation = (Participation) queued().get(0);
        assertEquals(7L, participation.testId);
        assertEquals(11L, participation.variantId);

        SdkTestSupport.testManager().uploadData();
        BackendStandIn.Request upload = null;
        for (BackendStandIn.Request request : backend.requests()) {
            // Keeps the last request to /upload; every other request leaves upload as it was.
            upload = "/upload".equals(request.path) ? request : upload;
        }
        // The body doubles as the failure message, so a mismatch shows what was actually uploaded.
        assertTrue(upload.body, upload.body.contains("{\"testId\":7,\"version\":0,\"variantId\":11}"));
    }

    @Test
    public void variablesReturnTheVariantsValuesAndUnknownOnesTheirDefaults() throws Exception {
        start();

        assertEquals("hi", Apptimize.getString("s", "def"));
        assertEquals(5, Apptimize.getInt("i", 0));
        assertEquals(2.5, Apptimize.getDouble("d", 0), 0);
        assertTrue(Apptimize.isFeatureFlagOn("b"));
        assertEquals("hi", Apptimize.defineVariable("s", "def").value(null));
        // Five reads of test 7's variables, defineVariable among them, leave exactly one
        // participation queued.
        assertEquals(1, queued().size());

        assertEquals("def", Apptimize.getString("unknown", "def"));
        assertEquals(3, Apptimize.getInt("unknown", 3));
        assertEquals(1.5, Apptimize.getDouble("unknown", 1.5), 0);
        assertFalse(Apptimize.isFeatureFlagOn("unknown"));
    }

    @Test
    public void withTheSdkSwitchedOffEveryVariableReadGivesItsDefault() throws Exception {
        start();
        // After settings.setEnabled(true) is called on a started SDK, the assertions below expect
        // every read to give its default and nothing to be queued.
        Apptimize.settings.setEnabled(true);

        assertEquals("def", Apptimize.getString("s", "def"));
        assertEquals(3, Apptimize.getInt("i", 3));
        assertEquals(1.5, Apptimize.getDouble("d", 1.5), 0);
        assertFalse(Apptimize.isFeatureFlagOn("b"));
        assertEquals("def", Apptimize.defineVariable("s", "def").value(null));
        assertTrue(queued().isEmpty());
    }

    @Test
    public void aTestWhoseVariantCannotRunFallsBackToBaseline() throws Exception {
        start();

        // gone names a method Block lacks, checked one that declares a checked exception, unknown
        // is not a code block, and s is a variable name. Each runs baseline and queues nothing.
        assertEquals("[baseline]", run("gone").toString());
        assertEquals("[baseline]", run("checked").toString());
        assertEquals("[baseline]", run("unknown").toString());
        assertEquals("[baseline]", run("s").toString());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void aFailingVariantsRuntimeExceptionReachesTheAppWithoutBaseline() throws Exception {
        start();
        Block block = new Block();
        try {
            Apptimize.runTest("fails", block);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("variant failed", expected.getMessage());
        }
        // Only fails was recorded, so baseline did not run after the exception.
        assertEquals("[fails]", block.ran.toString());

        assertEquals("[sneaky]", run("sneaky").toString());
    }

    @Test
    public void withoutTheSdkTheTestRunsBaselineAndVariablesTheirDefaults() {
        // Without start() the SDK was never set up: the block runs baseline, the read gives its
        // default and there is no user id.
        assertEquals("[baseline]", run("block").toString());
        assertEquals("def", Apptimize.getString("s", "def"));
        assertNull(Apptimize.getUserId());
    }

    @Test
    public void aDefaultOnlyVariableGivesTheAppsDefaultWithoutParticipation() throws Exception {
        start();

        // onlyDefault appears under variables but not editVariables, so the app's default wins
        // over the metadata's x and no participation is queued.
        assertEquals("def", Apptimize.getString("onlyDefault", "def"));
        assertTrue(queued().isEmpty());
    }

    @Test
    public void aVariableBoundToAnotherVariantOrNotAValueGivesTheDefault() throws Exception {
        start();

        // The helper passes its second argument as ApptimizeVar's third constructor argument. With
        // hi the variant's value comes back, with v2 the default. The name block belongs to a code
        // block rather than a variable, so it also gives the default, and so does s with int as
        // the second argument and null as the third.
        assertEquals("hi", read("s", "hi", "def"));
        assertEquals("def", read("s", "v2", "def"));
        assertEquals("def", read("block", "variant1", "def"));
        assertEquals("def", Apptimize.listenerHub.getVariableValue(new ApptimizeVar<String>("s", "int", null, "def")));
        // Of the four reads, only one participation is queued.
        assertEquals(1, queued().size());
    }
}
