package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptimize.stubs.BackendStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImagesJobTest {
    private BackendStandIn backend;
    private Activity activity;
    private ImageView[] views;

    // a GIF of that size with no colour table: every byte is ASCII, so the stand-in serves it unchanged
    private static String gif(int width, int height) {
        String size = "" + (char) width + '\0' + (char) height + '\0';
        return "GIF89a" + size + "\0\0\0,\0\0\0\0" + size + "\0\u0002\u0004\u0004\0\0\u0005\0;";
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    // SDK set up against the stand-in, which serves two images; an activity with four empty image views is shown.
    private void start() throws Exception {
        backend = SdkTestSupport.start(null);
        backend.serve("/a.gif", gif(3, 2));
        backend.serve("/b.gif", gif(2, 1));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        views = new ImageView[4];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ImageView(activity);
            layout.addView(views[i]);
        }
        activity.setContentView(layout);
        controller.start().resume().visible();
        SdkTestSupport.idle();
    }

    private static ImageProperty images(View view) {
        return (ImageProperty) ((JsonEventRelay) Apptimize.listenerHub.getEventTracker().listener).owner
                .getAttributeReader().findHook(view, ImageProperty.NAME).getTarget();
    }

    // The editor sets the image of view i to the stand-in's path for each pair (i, path); then the loads are awaited.
    private void edit(Object... changes) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < changes.length; i += 2) {
            list.put(new JSONObject().put("path", SdkTestSupport.path(activity, views[(Integer) changes[i]])).put("property", ImageProperty.NAME)
                    .put("value", uri((String) changes[i + 1]).toString()));
        }
        ((JsonEventRelay) Apptimize.listenerHub.getEventTracker().listener).onSetWysiwygData(new JSONObject().put("changes", list));
        SdkTestSupport.idle();
        awaitLoads();
    }

    private void awaitLoads() throws Exception {
        images(views[0]).executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        SdkTestSupport.idle();
    }

    private URI uri(String path) {
        return URI.create(backend.address() + path);
    }

    private long requests(String path) {
        return backend.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static String shown(ImageView view) {
        return size(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private File cached(String path) {
        return new File(ImageLoader.cacheDir(activity), images(views[0]).loader.cacheFileName(uri(path)));
    }

    @Test
    public void editorImagesArriveAreCachedAndServedFromTheCache() throws Exception {
        start();
        edit(0, "/a.gif", 1, "/b.gif", 2, "/missing.gif");

        assertEquals("3x2", shown(views[0]));
        assertEquals("2x1", shown(views[1]));
        assertEquals(1, requests("/a.gif"));
        assertEquals(gif(3, 2), new String(Files.readAllBytes(cached("/a.gif").toPath()), StandardCharsets.UTF_8));
        assertTrue(cached("/b.gif").exists());
        // the missing image is logged as ImageLoader's download warning; its view keeps the 1x1 placeholder
        assertEquals("1x1", shown(views[2]));
        assertFalse(cached("/missing.gif").exists());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.WARN && l.throwable instanceof FileNotFoundException
                && l.throwable.getMessage().endsWith("/missing.gif")));

        // new data restores the views it changed, then the cached image is shown at once, without a request
        edit(3, "/a.gif");
        assertNull(views[0].getDrawable());
        assertEquals("3x2", shown(views[3]));
        assertEquals(1, requests("/a.gif"));
    }

    @Test
    public void preloadCachesWithoutDeliveringAndAnUncachedImageReadsNull() throws Exception {
        start();
        ImageLoader loader = images(views[0]).loader;
        loader.preload(Collections.singleton(uri("/a.gif")));
        awaitLoads();

        assertNull(views[0].getDrawable());
        assertEquals("3x2", size(loader.readCachedBitmap(uri("/a.gif"))));
        assertNull(loader.readCachedBitmap(uri("/b.gif")));
    }

    @Test
    public void offlineLoadMakesNoRequestAndKeepsThePlaceholder() throws Exception {
        start();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        edit(0, "/a.gif");

        assertEquals(0, requests("/a.gif"));
        assertEquals("1x1", shown(views[0]));
        assertFalse(cached("/a.gif").exists());
    }
}
