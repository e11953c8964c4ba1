package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.apptimize.stubs.BackendStandIn;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagesJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<URI, Bitmap> delivered = new ConcurrentHashMap<>();
    private final Map<String, Object> markedLoaded = new ConcurrentHashMap<>();
    private BackendStandIn backend;

    // a GIF of that size with no colour table: every byte is ASCII, so the stand-in serves it unchanged
    private static String gif(int width, int height) {
        String size = "" + (char) width + '\0' + (char) height + '\0';
        return "GIF89a" + size + "\0\0\0,\0\0\0\0" + size + "\0\u0002\u0004\u0004\0\0\u0005\0;";
    }

    @Before
    public void setUp() throws Exception {
        backend = SdkTestSupport.standIn();
        backend.serve("/a.gif", gif(3, 2));
        backend.serve("/b.gif", gif(2, 1));
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        SdkTestSupport.reset();
    }

    private ImageLoader loader(final boolean offline) {
        NetworkState network = new NetworkState() {
            @Override
            public boolean isOffline() {
                return offline;
            }

            @Override
            public boolean isPrefetchEnabled() {
                return true;
            }
        };
        ResourceLoader resources = new ResourceLoader(app, () -> network, (event, detail) -> { }, (event, state, uri) -> markedLoaded.put(uri, state),
                null, null, null);
        return new ImageLoader((uri, bitmap, ident) -> delivered.put(uri, bitmap), app, executor, network, resources.tracker);
    }

    private URI uri(String path) {
        return URI.create(backend.address() + path);
    }

    private void awaitLoads() throws Exception {
        executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private File cached(ImageLoader loader, URI uri) {
        return new File(ImageLoader.cacheDir(app), loader.cacheFileName(uri));
    }

    @Test
    public void imagesAreLoadedDeliveredAndCached() throws Exception {
        ImageLoader loader = loader(false);
        loader.loadInBackground(uri("/a.gif"), 1);
        loader.loadInBackground(uri("/b.gif"), 2);
        loader.loadInBackground(uri("/missing.gif"), 3);
        awaitLoads();

        assertEquals("3x2", size(delivered.get(uri("/a.gif"))));
        assertEquals("2x1", size(delivered.get(uri("/b.gif"))));
        assertEquals(gif(3, 2), new String(Files.readAllBytes(cached(loader, uri("/a.gif")).toPath()), StandardCharsets.UTF_8));
        assertTrue(cached(loader, uri("/b.gif")).exists());
        // the missing image is marked loaded (the tracker reports it) but neither delivered nor cached
        assertFalse(delivered.containsKey(uri("/missing.gif")));
        assertFalse(cached(loader, uri("/missing.gif")).exists());
        assertEquals(false, markedLoaded.get(uri("/missing.gif").toString()));

        // load() reads the cache first only for a scheme equal to "": "http" is not, so a second load downloads again
        int requests = backend.requests().size();
        loader.loadInBackground(uri("/a.gif"), 1);
        awaitLoads();
        assertEquals(requests + 1, backend.requests().size());
        // the cached read behind that comparison serves the image without a request
        assertEquals("3x2", size(loader.readCachedBitmap(uri("/a.gif"))));
        assertEquals(requests + 1, backend.requests().size());
    }

    @Test
    public void preloadCachesWithoutDeliveringAndAnUncachedImageReadsNull() throws Exception {
        ImageLoader loader = loader(false);
        loader.preload(Collections.singleton(uri("/a.gif")));
        awaitLoads();

        assertTrue(delivered.isEmpty());
        assertTrue(markedLoaded.isEmpty());
        assertEquals("3x2", size(loader.readCachedBitmap(uri("/a.gif"))));
        assertNull(loader.readCachedBitmap(uri("/b.gif")));
    }

    @Test
    public void offlineLoadMakesNoRequestAndDeliversNothing() throws Exception {
        ImageLoader loader = loader(true);
        loader.loadInBackground(uri("/a.gif"), 1);
        awaitLoads();

        assertTrue(backend.requests().isEmpty());
        assertTrue(delivered.isEmpty());
        assertFalse(cached(loader, uri("/a.gif")).exists());
        assertTrue(markedLoaded.containsKey(uri("/a.gif").toString()));
    }
}
