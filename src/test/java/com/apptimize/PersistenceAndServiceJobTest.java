package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceAndServiceJobTest {
    private static final String METADATA =
            "{\"key\":\"env\",\"session\":1,\"tests\":[{\"id\":7,\"name\":\"t\",\"variant\":\"v\",\"variantId\":7}]}";

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    private static <T> T store(Class<T> type) {
        return type.cast(Uploader.forName(type.getName()).getStopwatch());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("state", 0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void stateWrittenInOneStartIsThereAfterTheNext() throws Exception {
        SdkTestSupport.start(METADATA);
        Apptimize.forceVariant(7L);
        Apptimize.identify("user-1");
        store(ConfigStore.class).addFromJson(new JSONObject().put("action", 1));
        Apptimize.trackValue("m", 2.0);
        SdkTestSupport.idle();
        Thread.sleep(3000);
        System.out.println("PREFS " + prefs().getAll());
        SdkTestSupport.reset();
        SdkTestSupport.start(null);
        System.out.println("FORCED " + SdkTestSupport.testManager().getConfig().getForcedIds());
        System.out.println("ACTIONS " + SdkTestSupport.testManager().getPendingActions());
        System.out.println("METRICS " + store(ExperimentStateManager.class).getState().toJson());
        System.out.println("USER " + Apptimize.getUserId());
    }

    @Test
    public void configStoreChangeReachesSecondClientThroughTheService() throws Exception {
        SdkTestSupport.start(null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        ServiceClient first = (ServiceClient) ServiceChannel.current;
        ConfigStore mine = store(ConfigStore.class);
        org.robolectric.shadows.ShadowProcess.setPid(4242);
        ServiceClient second = new ServiceClient(Apptimize.getMessengerSource(), app, Apptimize.core.getErrorReporter());
        second.connect();
        ServiceChannel.current = first;
        ConfigStore theirs = new ConfigStore(new FileWatcher(app, "state"), Apptimize.core);
        final java.util.concurrent.BlockingQueue<android.os.Message> got = new java.util.concurrent.LinkedBlockingQueue<>();
        android.os.HandlerThread t = new android.os.HandlerThread("observer");
        t.start();
        android.os.Messenger observer = new android.os.Messenger(new android.os.Handler(t.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.add(android.os.Message.obtain(msg));
            }
        });
        android.os.Message reg = android.os.Message.obtain(null, 2);
        reg.replyTo = observer;
        android.os.Bundle b = new android.os.Bundle();
        b.putInt("", 99);
        reg.setData(b);
        first.serviceMessenger.send(reg);
        SdkTestSupport.idle();
        System.out.println("SECOND " + second.serviceMessenger);
        mine.addFromJson(new JSONObject().put("action", 1));
        android.os.Message relayed = got.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("RELAYED " + relayed.what + " " + relayed.getData().keySet() + " " + java.util.Arrays.toString((Object[]) relayed.getData().get("")));
        await(() -> prefs().contains(""));
        android.os.Message check = android.os.Message.obtain(null, 3);
        android.os.Bundle d = new android.os.Bundle();
        d.putString("", ConfigStore.class.getName());
        check.setData(d);
        first.serviceMessenger.send(check);
        await(() -> theirs.getEntries().equals(mine.getEntries()));
        System.out.println("SUMS " + mine.getElapsedTime() + " " + theirs.getElapsedTime());
        await(() -> !org.robolectric.shadows.ShadowLog.getLogsForTag("VALUE_MISMATCH").isEmpty());
        System.out.println("LOG " + org.robolectric.shadows.ShadowLog.getLogsForTag("VALUE_MISMATCH").get(0).msg);
        System.out.println("LOGSC " + org.robolectric.shadows.ShadowLog.getLogsForTag(ServiceClient.TAG));
        System.out.println("GOT " + got);
    }
}
