/*
 * Checks how served test definitions decide enrolment, how an attribute change re-runs evaluation,
 * and how forcing and unforcing variants changes enrolment. Each test serves metadata assembled
 * from test() fragments and reads enrolment as the key set of getTestInfo. It reads forced
 * variants from TestManager's config and calls SdkTestSupport.idle after each change so queued
 * work is done before asserting.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Targeting rules, enrolment, forced variants and test information, through the facade.
// All keys the rule parsers read are blank: a definition is the test's object with its variant list under "",
// a rule object without "" is undetermined, one that names anything under "" is rejected.
@RunWith(RobolectricTestRunner.class)
public class TargetingJobTest {
    /**
     * NO_RULES gives an empty variant list and no rules, so the test is open; the two constants
     * below add one empty rule object, which stays undetermined and keeps the test out unless it
     * is forced.
     */
    private static final String NO_RULES = ",\"\":[]";
    private static final String UNDETERMINED_FILTER = ",\"\":[],\"filters\":[{}]";
    private static final String UNDETERMINED_TRIGGER = ",\"\":[],\"triggers\":[{}]";

    /**
     * The definition is a raw JSON fragment beginning with a comma; passing "" leaves the test
     * with no definition at all, as "plain" uses.
     */
    private static String test(long id, String name, int variantId, String definition) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"variant\":\"v\",\"variantId\":" + variantId
                + definition + "}";
    }

    private static String metadata(String... tests) {
        return "{\"key\":\"env\",\"session\":1,\"tests\":[" + String.join(",", tests) + "]}";
    }

    private static Set<Object> set(Object... values) {
        return new HashSet<Object>(Arrays.asList(values));
    }

    /**
     * Copies the key set of getTestInfo, which holds test names, so later changes to enrolment do
     * not alter a set already taken.
     */
    private static Set<Object> enrolled() {
        return new HashSet<Object>(Apptimize.getTestInfo().keySet());
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    @Test
    public void rulesDecideEnrolmentAttributeChangeReevaluatesForcedVariantEnrols() throws Exception {
        SdkTestSupport.start(metadata(test(1, "plain", 11, ""), test(2, "open", 21, NO_RULES),
                test(3, "filtered", 31, UNDETERMINED_FILTER), test(4, "triggered", 41, UNDETERMINED_TRIGGER)));
        TestManager tm = SdkTestSupport.testManager();
        IdentityAttributesListenersJobTest.Recorder recorder = new IdentityAttributesListenersJobTest.Recorder();
        Apptimize.setOnTestEnrollmentChangedListener(recorder);

        // Only the test without a definition and the open one are enrolled; the undetermined
        // filter and trigger keep tests 3 and 4 out.
        assertEquals(set("plain", "open"), enrolled());
        assertTrue(tm.getConfig().getPayload() instanceof ClickEvent);
        // the history lists every served test; its four fields share the blank key, the name is put last
        assertEquals(set(1L, 2L, 3L, 4L), new HashSet<Object>(Apptimize.getExperimentHistory().keySet()));
        assertEquals(Collections.singletonMap("", "filtered"), Apptimize.getExperimentHistory().get(3L));

        AtomicInteger processed = new AtomicInteger();
        Apptimize.addOnExperimentsProcessedListener(processed::incrementAndGet);
        SdkTestSupport.idle();
        // Taking the config before the attribute change lets assertNotSame show that the change
        // produced a new config, while the listener counts exactly one processing run and
        // enrolment stays the same because the undetermined rules stay undetermined.
        Configuration before = tm.getCurrentConfig();
        Apptimize.setUserAttribute("k", "v");
        SdkTestSupport.idle();
        assertNotSame(before, tm.getCurrentConfig());
        assertEquals(1, processed.get());
        assertEquals(set("plain", "open"), enrolled());

        // Forcing variant 31 enrols "filtered" despite its undetermined filter, and the recorder
        // reports that single enrolment.
        Apptimize.forceVariant(31);
        SdkTestSupport.idle();
        assertEquals(set("plain", "open", "filtered"), enrolled());
        assertEquals(Arrays.asList("enrolled filtered v"), recorder.take());
        // Clearing the forced ids drops "filtered" again, and the recorder gets no message for it.
        tm.clearForcedIds();
        SdkTestSupport.idle();
        assertEquals(set("plain", "open"), enrolled());
        // leaving a test is not told: the only unenrolment reason is a changed customer user id
        assertTrue(recorder.take().isEmpty());
    }

    @Test
    public void ruleNamingAValueIsRejectedWithTheMetadata() throws Exception {
        // A filter that names "EQUALS" under the blank key makes the whole metadata be rejected:
        // there is no config, and even "plain" is not enrolled.
        SdkTestSupport.start(metadata(test(1, "plain", 11, ""), test(2, "named", 21, ",\"\":[],\"filters\":[{\"\":\"EQUALS\"}]")));

        assertNull(SdkTestSupport.testManager().getConfig());
        assertTrue(Apptimize.getTestInfo().isEmpty());
    }

    @Test
    public void definitionWithoutVariantListIsRejectedByBothForms() throws Exception {
        // 4 passes V4ExperimentConfig's version check, then it reads its groups from the same key and gives way to ExperimentConfig,
        // which finds no variant list there
        SdkTestSupport.start(metadata(test(1, "v4", 11, ",\"\":4")));

        assertNull(SdkTestSupport.testManager().getConfig());
    }

    @Test
    public void forcedVariantsAreKeptInStateAndRemovedOneByOne() throws Exception {
        SdkTestSupport.start(metadata(test(3, "filtered", 31, UNDETERMINED_FILTER),
                test(4, "triggered", 41, UNDETERMINED_TRIGGER)));
        TestManager tm = SdkTestSupport.testManager();

        // Both forced ids are kept in the config; removeForcedId(41) removes only that one and
        // unenrols only "triggered".
        Apptimize.forceVariant(31);
        Apptimize.forceVariant(41);
        SdkTestSupport.idle();
        assertEquals(set("filtered", "triggered"), enrolled());
        assertEquals(set(31L, 41L), new HashSet<Object>(tm.getConfig().getForcedIds()));

        tm.removeForcedId(41L);
        SdkTestSupport.idle();
        assertEquals(set("filtered"), enrolled());
        assertEquals(set(31L), new HashSet<Object>(tm.getConfig().getForcedIds()));
    }

    @Test
    public void aVariantNoTestHasIsRefusedAndNothingIsForced() throws Exception {
        SdkTestSupport.start(metadata(test(3, "filtered", 31, UNDETERMINED_FILTER)));

        // No served test has variant 9999, so nothing is forced or enrolled, and an error log
        // naming the id is expected instead.
        Apptimize.forceVariant(9999);
        SdkTestSupport.idle();

        assertTrue(SdkTestSupport.testManager().getConfig().getForcedIds().isEmpty());
        assertTrue(enrolled().isEmpty());
        // ShadowLog captures what the code writes through android.util.Log, which lets the test
        // find the error entry.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.ERROR && item.msg.contains("9999")));
    }
}
