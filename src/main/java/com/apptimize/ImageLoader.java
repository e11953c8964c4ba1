/*
 * Loads bitmaps for URIs from a file cache in the app's files directory, falling back to a network
 * fetch. load tries the cache first for the two schemes in strings[7] and strings[8]; otherwise,
 * or on a miss, downloadBitmap fetches the bytes, writes them to the cache and decodes them.
 * Results go to the ImageStore, and the URI is recorded in the UriLoadTracker. Initial cache work,
 * loads and preloads are queued on the shared executor, and every disk access relaxes StrictMode
 * and then restores the thread's previous policy.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageLoader {
    private static final String logTag = ImageLoader.class.getSimpleName();

    private static final String[] strings = {
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    private ImageStore imageStore;
    private ExecutorService executor;
    private final NetworkState connectivity;
    private final UriLoadTracker diskIndex;

    Context context;

    public ImageLoader(
            ImageStore imageStore,
            Context context,
            ExecutorService executor,
            NetworkState connectivity,
            UriLoadTracker diskIndex) {
        this.imageStore = imageStore;
        this.context = context;
        this.executor = executor;
        this.connectivity = connectivity;
        this.diskIndex = diskIndex;

        // CacheInitTask is queued on the executor, so the constructor itself does no disk work.
        executor.submit(new CacheInitTask(this));
    }

    // XOR-decodes an encoded literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 39;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        return new String(chars).intern();
    }

    public void loadInBackground(URI uri, int ident) {
        executor.submit(new LoadImageTask(this, uri, ident));
    }

    void load(URI uri, int ident) {
        Bitmap bitmap = null;

        // Only URIs with one of the two matched schemes are looked up in the disk cache first; a
        // hit is reported to both the tracker and the store without any network access.
        if (isRemoteScheme(uri)) {
            bitmap = readCachedBitmap(uri);
            if (bitmap != null) {
                diskIndex.markLoaded(uri);
                imageStore.imageLoaded(uri, bitmap, ident);
                return;
            }
        }

        // On a cache miss, or for any other scheme, the URI goes to downloadBitmap. The tracker is
        // marked even when that returns null, but the store only hears about successful decodes.
        bitmap = downloadBitmap(uri);
        diskIndex.markLoaded(uri);

        if (bitmap != null) {
            imageStore.imageLoaded(uri, bitmap, ident);
        }
    }

    Bitmap downloadBitmap(URI uri) {
        if (connectivity.isOffline()) {
            ApptimizeLogger.debug(logTag, strings[1] + uri);
            return null;
        }

        // When the tracker reports this URI through isOnline, this call waits in awaitLoad and
        // then reads the cached file instead of downloading.
        if (diskIndex.isOnline(uri)) {
            diskIndex.awaitLoad(uri);
            return readCachedBitmap(uri);
        }

        try {
            DeviceUtils.tagThreadForTraffic();

            URL url = uri.toURL();
            URLConnection conn = url.openConnection();
            // Connect and read are each capped at 15000 ms; a timeout surfaces as
            // SocketTimeoutException and is logged at info level with the URI.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();

            byte[] buffer;
            try (InputStream input = new BufferedInputStream(conn.getInputStream())) {
                buffer = StreamUtils.readFully(input);
            }

            // The raw bytes are cached before decoding, so a file is written even if BitmapFactory
            // returns null for data it cannot decode.
            writeCache(uri, buffer);
            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (MalformedURLException e) {
            ApptimizeLogger.infoTagged(logTag, strings[3], e);
        } catch (SocketTimeoutException e) {
            ApptimizeLogger.infoTagged(logTag, strings[2] + uri);
        } catch (IOException e) {
            ApptimizeLogger.warningTagged(logTag, strings[0], e);
        }
        return null;
    }

    public Bitmap readCachedBitmap(URI uri) {
        // The cache path is cacheDir plus cacheFileName. A missing file yields null, and any error
        // while decoding is logged and also yields null.
        File cacheFile = new File(cacheDir(context), cacheFileName(uri));
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        InputStream in = null;
        try {
            if (!cacheFile.exists()) {
                return null;
            }

            try {
                in = new BufferedInputStream(new FileInputStream(cacheFile));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                ApptimizeLogger.infoTagged(logTag, strings[6] + uri, e);
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e2) {
                    // ignore
                }
                return null;
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // ignore
            }
            // Restoring the saved policy in finally keeps the relaxed disk permission from
            // outliving this call on the thread.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public void writeCache(URI uri, byte[] imageData) {
        File cacheFile = new File(cacheDir(context), cacheFileName(uri));
        try {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                try (FileOutputStream output = new FileOutputStream(cacheFile)) {
                    FileChannel channel = output.getChannel();
                    ByteBuffer buffer = ByteBuffer.wrap(imageData);
                    channel.write(buffer);
                    channel.close();
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        } catch (Exception e) {
            ApptimizeLogger.infoTagged(logTag, strings[4] + uri, e);
        }
    }

    public boolean isRemoteScheme(URI uri) {
        // The URI must be absolute, because a relative URI has a null scheme and the equals call
        // would throw.
        String scheme = uri.getScheme();
        return scheme.equals(strings[8]) || scheme.equals(strings[7]);
    }

    /**
     * Only builds the path of a subdirectory of getFilesDir; it does not create it, which is what
     * ensureCacheDir does.
     */
    public static File cacheDir(Context context) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(context.getFilesDir().getPath(), strings[5]);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    final void ensureCacheDir() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheDir(context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    final String cacheFileName(URI uri) {
        return uri.toString().replace('/', '_');
    }

    public void preload(Set<URI> uris) {
        // The set is handed to PreloadImagesTask on the executor, and this call returns
        // immediately.
        executor.submit(new PreloadImagesTask(this, uris));
    }
}
