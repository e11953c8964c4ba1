package com.apptimize;

import android.graphics.Bitmap;

import com.apptimize.stubs.BackendStandIn;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagesJobTest {
    private static final String GIF = "GIF89a\u0003\u0000\u0002\u0000\u0000\u0000\u0000,\u0000\u0000\u0000\u0000\u0003\u0000\u0002\u0000\u0000\u0002\u0004\u0004\u0000\u0000\u0005\u0000;";

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    @Test
    public void explore() throws Exception {
        BackendStandIn backend = SdkTestSupport.start(null);
        backend.serve("/a.gif", GIF);
        final Map<URI, Bitmap> loaded = new ConcurrentHashMap<>();
        final Map<String, Object> reported = new ConcurrentHashMap<>();
        ResourceLoader resources = new ResourceLoader(RuntimeEnvironment.getApplication(), () -> new NetworkState() {
            public boolean isOffline() { return false; }
            public boolean isPrefetchEnabled() { return true; }
        }, (e, d) -> {}, (e, s, d) -> reported.put(d, s), null, null, null);
        ImageLoader loader = new ImageLoader((uri, bitmap, ident) -> loaded.put(uri, bitmap), RuntimeEnvironment.getApplication(),
                Executors.newSingleThreadExecutor(), resources.session.getConfig(), resources.tracker);
        URI a = URI.create(backend.address() + "/a.gif");
        loader.loadInBackground(a, 1);
        Thread.sleep(2000);
        System.out.println("LOADED " + loaded + " " + reported);
        Bitmap b = loaded.get(a);
        if (b != null) System.out.println("SIZE " + b.getWidth() + "x" + b.getHeight());
        System.out.println("FILES " + java.util.Arrays.toString(ImageLoader.cacheDir(RuntimeEnvironment.getApplication()).list()));
    }
}
