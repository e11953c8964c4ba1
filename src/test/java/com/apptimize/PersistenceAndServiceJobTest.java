/*
 * Robolectric tests of how the SDK's stores persist into the "state" SharedPreferences file across
 * restarts, and of the service, reached over Messengers, that passes store changes and checks
 * between processes. Stores are found by class name through Uploader.forName. Changes are saved
 * asynchronously, so tests poll with await until the file shows them before restarting or
 * asserting. METADATA declares variant 7, the variant used by the stored metrics entries.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PersistenceAndServiceJobTest {
    /**
     * Variant id 7 matches the variantId of the metrics entries the tests put in storage, so those
     * entries line up with an enrolled test.
     */
    private static final String METADATA =
            "{\"key\":\"env\",\"session\":1,\"tests\":[{\"id\":7,\"name\":\"t\",\"variant\":\"v\",\"variantId\":7}]}";

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    // the running SDK's store of that class, as the service finds it
    private static <T> T store(Class<T> type) {
        // The running SDK's object is found under the class's name. If it is of another type, the
        // cast throws ClassCastException.
        return type.cast(Uploader.forName(type.getName()).getStopwatch());
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. "state" is the same file name the tests pass to FileWatcher.
        return RuntimeEnvironment.getApplication().getSharedPreferences("state", 0);
    }

    /**
     * The check runs inside the loop, so the test fails right at the ten-second deadline. The main
     * looper is never idled here, so the condition must be met by work on other threads.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static Message message(int what, Messenger replyTo, Bundle data) {
        // No target Handler is given. Messenger.send delivers the message to its own handler.
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyTo;
        msg.setData(data);
        return msg;
    }

    @Test
    public void stateWrittenInOneStartIsThereAfterTheNext() throws Exception {
        // metrics are kept per enrolled variant: a previous run left an entry for variant 7
        prefs().edit().putString("metrics_entries", "{\"version\":1,\"snapshots\":[],\"entries\":[{\"id\":\"e\","
                + "\"name\":\"t\",\"variantId\":7,\"removed\":false,\"metrics\":{}}]}").commit();
        SdkTestSupport.start(METADATA);
        // Each call touches a different store: the forced variant, the customer user id, a pending
        // config action and a metric value.
        Apptimize.forceVariant(7L);
        Apptimize.setCustomerUserId("user-1");
        store(ConfigStore.class).addFromJson(new JSONObject().put("action", 1));
        Apptimize.trackValue("m", 2.0);
        // All three writes must land before the reset. Otherwise the second start could read an
        // older file.
        await(() -> prefs().getString("metrics_entries", "").contains("\"m\":2") && prefs().contains("")
                && prefs().getString("config_state", "").contains("[7]"));

        SdkTestSupport.reset();
        // The second start has no metadata, so every value checked below comes from storage.
        SdkTestSupport.start(null);

        assertEquals(Collections.singleton(7L), SdkTestSupport.testManager().getConfig().getForcedIds());
        assertEquals(1, SdkTestSupport.testManager().getPendingActions().get(0).get("action"));
        // A delta of 0 means the metric must come back exactly as 2.0.
        assertEquals(2.0, store(ExperimentStateManager.class).getState().getEntries().get(7L).metrics.values.get("m"), 0);
        assertEquals("user-1", Apptimize.getUserId());
    }

    @Test
    public void configStoreChangeReachesSecondClientThroughTheService() throws Exception {
        SdkTestSupport.start(null);
        Application app = RuntimeEnvironment.getApplication();
        // The first client is captured before the second client's connect changes
        // ServiceChannel.current, and it is restored afterwards.
        ServiceClient first = (ServiceClient) ServiceChannel.current;
        ConfigStore mine = store(ConfigStore.class);
        final BlockingQueue<Object> reports = new LinkedBlockingQueue<>();
        final BlockingQueue<Message> relayed = new LinkedBlockingQueue<>();
        // A different pid makes the second client register as another process.
        ShadowProcess.setPid(4242);
        ServiceClient second = new ServiceClient(Apptimize.getMessengerSource(), app, new ProcessInfo() {
            @Override
            void report(ErrorCodes code, Object payload) {
                reports.add(payload);
            }
        });
        second.connect();
        ServiceChannel.current = first;
        // This second ConfigStore works over the same file but is not the running SDK's store. It
        // gets the new entries only through the relayed check.
        ConfigStore theirs = new ConfigStore(new FileWatcher(app, "state"), Apptimize.core);
        // a third process listens to what the service relays
        HandlerThread thread = new HandlerThread("observer");
        thread.start();
        Messenger observer = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    // The copy is needed because the looper recycles the original message once
                    // handleMessage returns.
                    relayed.add(Message.obtain(msg));
                }
            }
        });
        Bundle pid = new Bundle();
        pid.putInt("", 99);
        // The observer registers with pid 99 through the first client's connection to the service.
        first.serviceMessenger.send(message(2, observer, pid));
        SdkTestSupport.idle();
        // the service registers clients on its own looper, while a local change is relayed at once
        shadowOf(Apptimize.getMessengerSource().getLooper()).idle();

        // The change happens in the first process. The observer should get it relayed, and the
        // file should get it saved.
        mine.addFromJson(new JSONObject().put("action", 1));

        // every value of the change goes under the key "": the bundle keeps the arguments alone
        Bundle change = relayed.poll(5, TimeUnit.SECONDS).getData();
        // Only one key is in the bundle, and its first argument is the very entry now held by the
        // store.
        assertEquals(1, change.size());
        assertEquals(mine.getEntries().get(0), ((Object[]) change.get(""))[0]);
        // The save must be in the file before the check, because the other store reloads from
        // storage.
        await(() -> prefs().contains(""));

        // the check as the service relays it, built under the key it reads: the store's name
        Bundle check = new Bundle();
        check.putString("", ConfigStore.class.getName());
        first.serviceMessenger.send(message(3, null, check));
        await(() -> theirs.getEntries().equals(mine.getEntries()));
        // Once reloaded, both stores agree on entries and elapsed time.
        assertEquals(mine.getElapsedTime(), theirs.getElapsedTime());

        // its checksum reads as 0, so the re-check runs 2 s later and reports the mismatch
        VariableMismatchEvent mismatch = (VariableMismatchEvent) reports.poll(5, TimeUnit.SECONDS);
        assertEquals(ConfigStore.class.getName(), mismatch.store);
        assertEquals(0, mismatch.expected);
        assertEquals(mine.getElapsedTime(), mismatch.actual);
        // The observer thread is stopped so it doesn't outlive the test.
        thread.quit();
    }

    // A service that refuses the client's registration still takes the messages sent after it.
    @Test
    public void messagesAreSentAfterTheServiceRefusedTheRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        HandlerThread thread = new HandlerThread("service");
        thread.start();
        final IBinder service = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        }).getBinder();
        final AtomicInteger calls = new AtomicInteger();
        // The bound binder throws RemoteException on its first transaction and forwards every
        // later one to the Messenger on the "service" thread.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (calls.getAndIncrement() == 0) {
                    throw new RemoteException();
                }
                return service.transact(code, data, reply, flags);
            }
        });
        // The client has no ProcessInfo; the test only checks that the stop request reaches the
        // service after the failed first call.
        new ServiceClient(Apptimize.getMessengerSource(), app, null).sendStopRequest();
        Message stop = null;
        // Idling the main looper lets the bind callback and the sends run. The queue is then
        // polled for 20 ms, for up to five seconds.
        for (long end = System.currentTimeMillis() + 5000; stop == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            stop = received.poll(20, TimeUnit.MILLISECONDS);
        }
        // If nothing arrived, stop is still null and this line fails the test with a
        // NullPointerException.
        assertEquals(5, stop.what);
        thread.quit();
    }

    // A store that has saved takes what the storage holds when the service's check (built under the key it reads,
    // the store's name) reloads it on the state thread, and the storage keeps it.
    @Test
    public void checkReloadsTheStoredStateIntoAStoreThatHasSaved() throws Exception {
        // A previous run's entry for variant 7 lets the tracked "basket" values be stored under
        // that variant.
        prefs().edit().putString("metrics_entries", "{\"version\":1,\"snapshots\":[],\"entries\":[{\"id\":\"e\","
                + "\"name\":\"t\",\"variantId\":7,\"removed\":false,\"metrics\":{}}]}").commit();
        SdkTestSupport.start(METADATA);
        Apptimize.trackValue("basket", 5.5);
        await(() -> prefs().getString("metrics_entries", "").contains("\"basket\":5.5"));
        // This second manager reads the same file after 5.5 was saved. The later 6.75 can reach
        // its memory only through the check below.
        ExperimentStateManager second = new ExperimentStateManager(new FileWatcher(RuntimeEnvironment.getApplication(),
                "state"), Apptimize.core);
        Apptimize.trackValue("basket", 6.75);
        await(() -> prefs().getString("metrics_entries", "").contains("\"basket\":6.75"));

        Bundle check = new Bundle();
        check.putString("", ExperimentStateManager.class.getName());
        ((ServiceClient) ServiceChannel.current).serviceMessenger.send(message(3, null, check));
        await(() -> second.getState().getEntries().containsKey(7L)
                && second.getState().getEntries().get(7L).metrics.values.get("basket") == 6.75);
        // The 2.5 s wait goes past the two-second re-check. The file must still hold 6.75
        // afterwards, so nothing wrote an older value back.
        Thread.sleep(2500);
        assertTrue(prefs().getString("metrics_entries", "").contains("\"basket\":6.75"));
    }

    @Test
    public void unreadableStoredValuesAreSkippedOnLoad() throws Exception {
        // Three stored values: one that is not JSON, a version that is not a number and a config
        // that parses.
        prefs().edit().putString("", "not json").putString("metrics_version", "x")
                .putString("config_state", "{\"forced\":[3],\"version\":2}").commit();
        SdkTestSupport.start(null);

        // Each unreadable value is skipped on its own: no pending actions, a last version of -1,
        // and the valid config still loads with forced id 3.
        assertTrue(SdkTestSupport.testManager().getPendingActions().isEmpty());
        assertEquals(-1, store(ExperimentStateManager.class).getLastVersion());
        assertEquals(Collections.singleton(3L), SdkTestSupport.testManager().getConfig().getForcedIds());
    }

    @Test
    public void saveWritesOrRemovesValuesUnlessOptedOutOrDisabled() throws Exception {
        // A PersistenceManager is set up by hand over a fresh environment, with the cache
        // registered as a JSON-object store. config_state is set beforehand, so removal can be
        // seen.
        SessionContext context = new EnvironmentFactory().get();
        CacheStore cache = new CacheStore();
        PersistenceManager persistence = new PersistenceManager(cache, new FileWatcher(RuntimeEnvironment.getApplication(),
                "state"), context);
        persistence.register(PersistenceManager.jsonObjectType, cache);
        prefs().edit().putString("config_state", "{}").commit();

        // Saving an empty cache removes the key instead of writing an empty value.
        persistence.saveAll();
        assertFalse(prefs().contains("config_state"));

        cache.save(new ConfigState(null, Collections.singleton(5L), null, 1));
        persistence.saveAll();
        assertEquals("{\"forced\":[5],\"version\":1}", prefs().getString("config_state", null));

        // After this session data, saveAll leaves the stored version 1 in place, even though the
        // cache now holds version 2.
        context.getSessionState().setSessionData(1, null, false, false);
        cache.save(new ConfigState(null, Collections.singleton(6L), null, 2));
        persistence.saveAll();
        assertEquals("{\"forced\":[5],\"version\":1}", prefs().getString("config_state", null));

        // Once disabled, neither saveAll nor load touches anything: the file keeps version 1, and
        // the cache keeps version 2 instead of being reloaded.
        context.getSessionState().setSessionData(1, null, true, false);
        persistence.disable();
        persistence.saveAll();
        persistence.load();
        assertEquals("{\"forced\":[5],\"version\":1}", prefs().getString("config_state", null));
        assertEquals(2, cache.getState().getVersion());
    }
}
