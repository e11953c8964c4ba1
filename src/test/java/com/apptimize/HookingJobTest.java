/*
 * Tests the hook layer. HookEngineStandIn.report plays the engine reporting a hooked call with its
 * receiver, return value and arguments, and ReflectionGuard routes that call to the listeners
 * registered for that Method, to an interceptor, or to nothing. Each test registers listeners on
 * real framework or String methods, reports calls, then checks what the listeners appended to the
 * shared seen list or which value came back. Some tests install HookEngineStandIn on a separate
 * SessionContext through engine(), others on the core that SdkTestSupport.start creates. tearDown
 * resets the SDK, HookEngineStandIn and the debug flag after every test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HookingJobTest {
    /**
     * Shared by all listeners in a test; each appends in call order, so assertions check both
     * content and order.
     */
    private final List<Object> seen = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.reset();
        HookEngineStandIn.reset();
        BuildFlags.debug = false;
    }

    /**
     * The listener records name:receiver:args:return value, with args rendered by Arrays.toString,
     * so a call without arguments shows [].
     */
    private ControlFlags recorder(final String name) {
        return new ControlFlags() {
            @Override
            void onCall(Method m, Object receiver, Object[] args, Object retValue) {
                seen.add(name + ":" + receiver + ":" + Arrays.toString(args) + ":" + retValue);
            }
        };
    }

    private static Method method(Class<?> c, String name, Class<?>... types) throws Exception {
        // Uses getDeclaredMethod, so the method must be declared on exactly that class; an
        // inherited one throws NoSuchMethodException.
        return c.getDeclaredMethod(name, types);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SessionContext engine() throws Exception {
        // Builds a session apart from SdkTestSupport and installs HookEngineStandIn on it, so
        // calls can be reported without starting the SDK.
        SessionContext session = new EnvironmentFactory().get();
        HookEngineStandIn.install(session);
        return session;
    }

    @Test
    public void setupComputesThatThisPlatformCannotHookReportsItAndGoesOn() throws Exception {
        // Debug is turned on before start, and the tag checks below read what start logged.
        BuildFlags.debug = true;
        SdkTestSupport.start(null);

        // writeCacheFile encodes with a blank charset name and fails, so SdkInitializer skips start; the engine
        // class has a blank name, so initForActivity loads nothing and the SDK reports NOT_CONFIGURED.
        assertFalse(ShadowLog.getLogsForTag("NOT_CONFIGURED").isEmpty());
        // The guard counts as initialized although no engine was loaded, so nothing is captured.
        // The SDK still reports ready, and flags read false.
        assertTrue(ReflectionGuard.isInitialized());
        assertFalse(ReflectionGuard.isLoaded());
        assertFalse(ReflectionGuard.isCapturing());
        assertTrue(Apptimize.isReady());
        assertFalse(Apptimize.isFeatureFlagOn("flag"));

        // start itself: API 35 is past the supported range, reported as UNSUPPORTED_PLATFORM
        assertTrue(ReflectionGuard.isUnsupportedPlatform(Apptimize.core));
        assertFalse(ShadowLog.getLogsForTag("UNSUPPORTED_PLATFORM").isEmpty());
        // A direct call to start on this platform returns false.
        assertFalse(ReflectionGuard.start(app(), Apptimize.core, false, "a", "b"));
    }

    @Test
    public void engineReportedCallsReachListenersAndTheEditorsAdapterAndViewHooks() throws Exception {
        SessionContext session = engine();
        Method trim = method(String.class, "trim");
        // Two registration kinds on one method; one reported call reaches both listeners, in the
        // order they were registered.
        ReflectionGuard.addListenerOnce(trim, recorder("first"));
        ReflectionGuard.addListenerWithArgs(trim, recorder("second"));

        // Listeners only observe, so report hands back the value it was given. Both listeners saw
        // receiver " s ", no arguments and r.
        assertEquals("r", HookEngineStandIn.report(" s ", trim, "r"));
        assertEquals(Arrays.asList("first: s :[]:r", "second: s :[]:r"), seen);

        // adapter hooks: a layout pass of a list view tells the adapter's listeners
        final List<Object> calls = new ArrayList<>();
        // A dynamic proxy stands in for the editor interface: it collects only onPropertySet
        // arguments and returns null for every call.
        NodeFactory editor = (NodeFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NodeFactory.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onPropertySet")) {
                        calls.addAll(Arrays.asList(args));
                    }
                    return null;
                });
        // AdapterViewHooks ties the editor proxy to the session built above.
        AdapterViewHooks hooks = new AdapterViewHooks(editor, session);
        ListView list = new ListView(app());
        list.setAdapter(new ArrayAdapter<>(app(), android.R.layout.simple_list_item_1, Arrays.asList("a")));
        // The adapter listener is calls::add, so its calls land in the same list as onPropertySet
        // arguments.
        hooks.addAdapterListener(list, calls::add);
        Method layout = method(ListView.class, "layoutChildren");
        // LayoutHook passes reported layoutChildren calls to the adapter hooks; the report below
        // carries no return value.
        ReflectionGuard.addListenerOnce(layout, new LayoutHook(hooks));
        HookEngineStandIn.report(list, layout, null);
        // Exactly one entry, the list itself: the layout pass told the adapter listener once, and
        // onPropertySet was not called.
        assertEquals(Arrays.<Object>asList(list), calls);

        // view hooks: a hooked property setter tells the editor which view's property the app set
        calls.clear();
        View view = new View(app());
        Method setAlpha = method(View.class, "setAlpha", float.class);
        // The call list below shows that this listener was registered; PropertyMethodHook gets
        // null as its second argument.
        ReflectionGuard.addListenerIfActive(setAlpha, new PropertyMethodHook(editor, null, setAlpha));
        HookEngineStandIn.report(view, setAlpha, null, 0.5f);
        // onPropertySet receives the view, a null and the setter Method; the new value 0.5 is not
        // among its arguments.
        assertEquals(Arrays.<Object>asList(view, null, setAlpha), calls);
    }

    @Test
    public void editorDataForAListRowAppliesToARowScrolledInAfterIt() throws Exception {
        SdkTestSupport.start(null);
        // Installed on the SDK's own core, so reported calls reach the hooks the running SDK
        // created.
        HookEngineStandIn.install(Apptimize.core);
        // After start without metadata the tracker's listener is a JsonEventRelay; its owner holds
        // the adapter hooks and takes editor data.
        JsonEventRelay relay = (JsonEventRelay) Apptimize.listenerHub.getEventTracker().listener;
        // The list's fill methods have blank names in AdapterViewHooks; the hook is put where the engine reports them.
        Method fillDown = method(ListView.class, "fillDown", int.class, int.class);
        // The relay owner's adapter hooks receive the fill call reported further down.
        ReflectionGuard.addListenerOnce(fillDown, new LayoutHook(relay.owner.adapterHooks));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // A height of 30 fits only the first row, so the second row is not created until the list
        // scrolls.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
        controller.start().resume().visible();
        // Idling lets the layout run, so the first row exists before the count is checked.
        SdkTestSupport.idle();
        assertEquals(1, list.getChildCount());

        // editor data for the list's second row: [[activity class], [view class, index in parent], ...]
        LinkedList<JSONArray> path = new LinkedList<>();
        // The path is built from the target upward: the row TextView at index 1, then each
        // ancestor with its index in its parent, and finally the activity class.
        path.add(new JSONArray().put(TextView.class.getName()).put(1));
        for (View step = list; step != null; step = step.getParent() instanceof View ? (View) step.getParent() : null) {
            // The topmost view, whose parent is not a ViewGroup, gets index 0.
            int index = step.getParent() instanceof ViewGroup ? ((ViewGroup) step.getParent()).indexOfChild(step) : 0;
            // addFirst keeps the outermost ancestor at the front of the path.
            path.addFirst(new JSONArray().put(step.getClass().getName()).put(index));
        }
        // The activity entry holds only the class name, with no index.
        path.addFirst(new JSONArray().put(Activity.class.getName()));
        // One change sets the text property of that row to X.
        relay.onSetWysiwygData(new JSONObject().put("changes", new JSONArray().put(new JSONObject()
                .put("path", new JSONArray(path)).put("property", "text").put("value", "X"))));
        // Idled so the relay applies the data before the scroll.
        SdkTestSupport.idle();

        // A scroll fills the second row in without a window layout, so only the reported fill call can match it.
        list.scrollListBy(20);
        // Reports fillDown with position 1 and the top of the row that now sits at child index 1
        // after the scroll.
        HookEngineStandIn.report(list, fillDown, null, 1, list.getChildAt(1).getTop());
        SdkTestSupport.idle();
        // The row added by the scroll shows X, so the change was applied through the reported fill
        // call.
        assertEquals("X", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void activityAndFragmentLifecycleReachLifecycleListener() throws Exception {
        SdkTestSupport.start(null);
        HookEngineStandIn.install(Apptimize.core);
        // The callbacks below get the manager the SDK created, so their events go through the
        // forwarding registered next.
        LifecycleHookManager manager = Apptimize.lifecycleHooks.delegate;
        // Each method records which listener method fired and what kind of sender or view it
        // received.
        Apptimize.lifecycleHooks.forwardEvent(new LifecycleListener() {
            public void onActivityEvent(Object sender, Activity activity) {
                seen.add("activity:" + activity.getLocalClassName());
            }

            public void onCancel(Object sender) {
                seen.add("cancel:" + (sender instanceof Activity));
            }

            public void onDismiss(Object sender) {
                seen.add("dismiss:" + (sender instanceof Activity));
            }

            public void onEvent(Object sender) {
                seen.add("event:" + (sender instanceof Activity));
            }

            public void onViewEvent(Object sender, View view) {
                seen.add("view:" + (sender instanceof Fragment) + ":" + (view != null));
            }
        });
        // The hooked classes and methods have blank names (LifecycleHookManager's lookups fail and are logged), so
        // the callbacks are registered here, on the methods the engine would report.
        ReflectionGuard.addListenerWithArgsOnce(method(Instrumentation.class, "callActivityOnResume", Activity.class),
                new ActivityHookCallback(manager));
        // Each lifecycle method gets its own callback class wrapping the same manager.
        ReflectionGuard.addListenerOnce(method(Activity.class, "onStart"), new StartHookCallback(manager));
        ReflectionGuard.addListenerOnce(method(Activity.class, "onStop"), new StopHookCallback(manager));
        ReflectionGuard.addListenerOnce(method(Activity.class, "onResume"), new ResumeHookCallback(manager));
        Method createView = method(Fragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        ReflectionGuard.addListenerOnce(createView, new ViewCreationHookCallback(manager));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HookEngineStandIn.report(new Instrumentation(), method(Instrumentation.class, "callActivityOnResume", Activity.class), null, activity);
        HookEngineStandIn.report(activity, method(Activity.class, "onStart"), null);
        HookEngineStandIn.report(activity, method(Activity.class, "onResume"), null);
        HookEngineStandIn.report(activity, method(Activity.class, "onStop"), null);
        // onCreateView is reported with a new View as its return value and null for each of its
        // three arguments.
        HookEngineStandIn.report(new Fragment(), createView, new View(activity), null, null, null);

        // The expected order: the activity event first, then cancel, event and dismiss with the
        // activity as sender, and finally the fragment's view event with a non-null view.
        assertEquals(Arrays.asList("activity:" + activity.getLocalClassName(), "cancel:true", "event:true",
                "dismiss:true", "view:true:true"), seen);
    }

    @Test
    public void callWithoutListenerOrInViewModeKeepsItsValue() throws Exception {
        // Only engine() is set up; the SDK itself is not started in this test.
        engine();
        Method setAlpha = method(View.class, "setAlpha", float.class);
        // With no listener on setAlpha, report returns the value it was given.
        assertEquals("r", HookEngineStandIn.report(new View(app()), setAlpha, "r", 1f));

        ReflectionGuard.addListenerOnce(setAlpha, recorder("l"));
        // In view mode the listener is not called, and the value stays r.
        ReflectionGuard.enterViewMode();
        assertEquals("r", HookEngineStandIn.report(new View(app()), setAlpha, "r", 1f));
        assertTrue(seen.isEmpty());
        ReflectionGuard.exitViewMode();
        // After view mode ends the listener runs again, even for a receiver that is not a View.
        HookEngineStandIn.report("not a view", setAlpha, "r", 1f);
        assertEquals(1, seen.size());
    }

    @Test
    public void interceptorReplacesTheValueAndListenersAreSkipped() throws Exception {
        engine();
        Method trim = method(String.class, "trim");
        ReflectionGuard.addListenerOnce(trim, recorder("l"));
        // The interceptor gets the method, the receiver and the return value, and its result
        // replaces the value; with it set, the test expects no listener call.
        ReflectionGuard.setInterceptor(trim, (m, self, value) -> value + "!");

        assertEquals("r!", HookEngineStandIn.report("s", trim, "r"));
        assertTrue(seen.isEmpty());
    }

    @Test
    public void nestedCaptureIsTrackedAndAFailingListenerLeavesTheValue() throws Exception {
        engine();
        final Method trim = method(String.class, "trim");
        final Method length = method(String.class, "length");
        ReflectionGuard.addListenerOnce(length, recorder("inner"));
        // This listener records whether a capture is in progress, reports a nested call on length,
        // then throws.
        ReflectionGuard.addListenerOnce(trim, new ControlFlags() {
            @Override
            void onCall(Method m, Object receiver, Object[] args, Object retValue) {
                seen.add(ReflectionGuard.isInCapture());
                HookEngineStandIn.report(receiver, length, 1);
                throw new IllegalStateException();
            }
        });

        // The listener's exception does not reach the caller, and the original value r comes back.
        assertEquals("r", HookEngineStandIn.report("s", trim, "r"));
        // true was recorded during the outer capture, and the inner listener still ran inside it.
        assertEquals(Arrays.<Object>asList(true, "inner:s:[]:1"), seen);
        // The capture flag is cleared after the outer report, even though its listener threw.
        assertFalse(ReflectionGuard.isInCapture());
    }
}
