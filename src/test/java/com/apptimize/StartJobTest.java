package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apptimize.stubs.BackendStandIn;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private static String metadata(long testId) {
        return "{\"key\":\"env\",\"session\":1,\"tests\":[{\"id\":" + testId + ",\"name\":\"t\",\"variant\":\"v\",\"variantId\":1}]}";
    }

    private static ClickEvent applied() {
        ConfigState state = SdkTestSupport.testManager().getConfig();
        return state == null ? null : (ClickEvent) state.getPayload();
    }

    @After
    public void tearDown() {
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
            Apptimize.setup(RuntimeEnvironment.getApplication(), SdkTestSupport.APP_KEY, properties, null);
            fail();
        } catch (ConfigException expected) {
            assertNull(Apptimize.core);
        }
    }
}
