package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptimize.stubs.DashboardStandIn;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveSessionJobTest {
    private DashboardStandIn dashboard;
    private Activity activity;
    private TextView first;
    private TextView second;

    @After
    public void tearDown() throws Exception {
        dashboard.close();
        SdkTestSupport.reset();
    }

    // SDK set up against the dashboard stand-in; an activity with two texts starts, which opens the session.
    private void start() throws Exception {
        dashboard = new DashboardStandIn();
        SdkTestSupport.setup(dashboard.address());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        first = new TextView(activity);
        first.setText("Hello");
        second = new TextView(activity);
        second.setText("World");
        layout.addView(first);
        layout.addView(second);
        activity.setContentView(layout);
        controller.start().resume().visible();
        SdkTestSupport.idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            SdkTestSupport.idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Waits for the n-th line the SDK sends and returns it.
    private JSONObject line(int n) throws Exception {
        await(() -> dashboard.received().size() >= n);
        return new JSONObject(dashboard.received().get(n - 1));
    }

    private static ServerSyncManager sync() {
        return Apptimize.listenerHub.getEventTracker();
    }

    private static JsonEventRelay relay() {
        return (JsonEventRelay) sync().listener;
    }

    private static JSONObject change(JSONArray path, String property, String value) throws Exception {
        return new JSONObject().put("path", path).put("property", property).put("value", value);
    }

    private static JSONObject changes(JSONObject... changes) throws Exception {
        return new JSONObject().put("changes", new JSONArray(changes));
    }

    @Test
    public void sessionConnectsAndCarriesWhatTheAppTracks() throws Exception {
        start();
        Apptimize.track("tapped");
        // sendEvent's keys are blank: the wrapper keeps the message, the message keeps only the event's properties.
        JSONObject event = line(1);
        assertEquals(1, event.length());
        assertEquals(1, event.getJSONObject("").length());
        event.getJSONObject("").getJSONObject("");
        Apptimize.setUserAttribute("plan", "gold");
        JSONObject keys = line(2);
        assertTrue(keys.getJSONArray("").toString().contains("plan"));
        assertEquals(1, dashboard.sessions().size());
    }

    @Test
    public void editorChangesMatchingViewAndClearingRestoresIt() throws Exception {
        start();
        Apptimize.track("tapped");
        line(1);
        relay().onSetWysiwygData(changes(change(SdkTestSupport.path(activity, first), "text", "Hi")));
        SdkTestSupport.idle();
        assertEquals("Hi", first.getText().toString());
        assertEquals("World", second.getText().toString());
        // The blank command is handleCommand's first branch: flush, then the relay's onDisconnect (refresh, stop).
        dashboard.send("{\"\":\"\"}");
        await(() -> first.getText().toString().equals("Hello"));
        // The stopped session's paths are gone: matching the tree again for a screenshot changes nothing.
        relay().onNoop(new JSONObject());
        line(3);
        SdkTestSupport.idle();
        assertEquals("Hello", first.getText().toString());
    }

    @Test
    public void screenshotRequestSendsCompressedImageWithViewTree() throws Exception {
        start();
        relay().onNoop(new JSONObject());
        JSONObject shot = line(1).getJSONObject("");
        assertEquals(1, shot.getInt("sequence"));
        byte[] image = Base64.decode(shot.getString("image"), Base64.NO_WRAP);
        assertEquals("ffd8", String.format("%02x%02x", image[0], image[1]));
        // ViewNode's keys are blank too: the decor view's node collapses into its (empty) attribute hooks.
        assertEquals("[{\"\":[]}]", shot.getJSONArray("views").toString());
    }

    @Test
    public void disconnectSendsTheScreenshotWhileAnImageViewHasNoImage() throws Exception {
        start();
        ((ViewGroup) second.getParent()).addView(new ImageView(activity));
        Apptimize.track("tapped");
        line(1);
        // The blank command disconnects: refresh sends a screenshot whose tree reads the image property's empty value.
        dashboard.send("{\"\":\"\"}");
        assertEquals("[{\"\":[]}]", line(2).getJSONObject("").getJSONArray("views").toString());
    }

    @Test
    public void matchingNeedsEachScreenOfThePathAndAKnownProperty() throws Exception {
        start();
        JSONArray general = SdkTestSupport.path(activity, first);
        general.put(general.length() - 1, new JSONArray().put(View.class.getName()).put(0));
        JSONArray wrongIndex = SdkTestSupport.path(activity, second);
        wrongIndex.put(wrongIndex.length() - 1, new JSONArray().put(TextView.class.getName()).put(5));
        JSONArray otherScreen = SdkTestSupport.path(activity, second);
        otherScreen.put(0, new JSONArray().put(LiveSessionJobTest.class.getName()));
        relay().onSetWysiwygData(changes(change(general, "text", "A"), change(wrongIndex, "text", "B"),
                change(otherScreen, "text", "C"), change(SdkTestSupport.path(activity, second), "hint", "D")));
        SdkTestSupport.idle();
        assertEquals("A", first.getText().toString());
        assertEquals("World", second.getText().toString());
        // New data first restores what the last data changed.
        relay().onSetWysiwygData(changes(change(SdkTestSupport.path(activity, second), "text", "B")));
        SdkTestSupport.idle();
        assertEquals("Hello", first.getText().toString());
        assertEquals("B", second.getText().toString());
        // Styles are applied on top, unless newer styles were posted meanwhile.
        relay().onUpdateStyles(changes(change(SdkTestSupport.path(activity, first), "text", "S1")));
        relay().onUpdateStyles(changes(change(SdkTestSupport.path(activity, first), "text", "S2")));
        SdkTestSupport.idle();
        assertEquals("S1", first.getText().toString());
    }

    @Test
    public void viewAddedLaterIsMatchedWhenTheWindowLaysOutAgain() throws Exception {
        start();
        JSONArray third = SdkTestSupport.path(activity, second);
        third.put(third.length() - 1, new JSONArray().put(TextView.class.getName()).put(2));
        relay().onSetWysiwygData(changes(change(third, "text", "L")));
        SdkTestSupport.idle();
        TextView later = new TextView(activity);
        ((ViewGroup) second.getParent()).addView(later);
        SdkTestSupport.idle();
        assertEquals("L", later.getText().toString());
    }

    @Test
    public void commandsReconnectOnUnknownNameAndDropTheSessionOnBadInput() throws Exception {
        start();
        Apptimize.track("tapped");
        line(1);
        // Any named command fails every blank comparison and ends in "log and reconnect".
        dashboard.send("{\"\":\"noop\"}");
        await(() -> dashboard.closed().size() == 1);
        Apptimize.track("again");
        line(2);
        assertEquals(2, dashboard.sessions().size());
        // The track-event branch is unreachable (blank name); its listener call sends the message back on the session.
        relay().onTrackEvent(new JSONObject().put("x", 1));
        assertEquals(1, line(3).getJSONObject("").getInt("x"));
        // A line that is not JSON is a transport error: the session is closed and the error kept as its status.
        dashboard.send("not json");
        await(() -> dashboard.closed().size() == 2);
        assertFalse(sync().isBusy());
        assertFalse(sync().transport.getStatus().isEmpty());
    }
}
