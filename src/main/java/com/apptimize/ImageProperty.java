package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

// The image of an ImageView as an editor property, set from an image URI: the image cached on disk, else
// PlaceholderTarget's drawable, which records the URI, until ImageLoader delivers the image in the background.
class ImageProperty implements FieldAccessor<Drawable, ImageView>, Converter<Drawable, Object>, ImageStore, NetworkState {
    static final String NAME = "image";
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final ResourceLoader resources;
    final ImageLoader loader;
    private final ConnectivityManager connectivity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ImageView, URI> waiting = new WeakHashMap<>();

    ImageProperty(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        resources = new ResourceLoader(context, () -> this,
                (event, detail) -> ApptimizeLogger.debug(ResourceLoader.TAG, event + detail),
                (event, state, detail) -> ApptimizeLogger.debug(ResourceLoader.TAG, event + state + detail), null, null, null);
        loader = new ImageLoader(this, context, executor, this, resources.tracker);
    }

    @Override
    public boolean isOffline() {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    @Override
    public boolean isPrefetchEnabled() {
        return !isOffline();
    }

    @Override
    public Drawable get(ImageView view) {
        return view.getDrawable();
    }

    // Main thread: shows the drawable and loads the image of each URI the placeholder recorded for it, unless the
    // view already waits for that image (the editor applies its changes more than once).
    @Override
    public void set(ImageView view, Drawable value) {
        URI loading = waiting.remove(view);
        view.setImageDrawable(value);
        for (URI uri : resources.placeholders.getUris()) {
            waiting.put(view, uri);
            if (!uri.equals(loading)) {
                loader.loadInBackground(uri, System.identityHashCode(view));
            }
        }
        resources.placeholders.clearUris();
    }

    @Override
    public void imageLoaded(final URI uri, final Bitmap bitmap, final int ident) {
        main.post(() -> {
            for (Map.Entry<ImageView, URI> entry : waiting.entrySet()) {
                ImageView view = entry.getKey();
                if (System.identityHashCode(view) == ident && uri.equals(entry.getValue())) {
                    waiting.remove(view);
                    view.setImageDrawable(new BitmapDrawable(resources.getResources(), bitmap));
                    return;
                }
            }
        });
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return ImageView.class.getMethod("setImageDrawable", Drawable.class);
    }

    @Override
    public Class<ImageView> getType() {
        return ImageView.class;
    }

    @Override
    public Class<Drawable> getSourceClass() {
        return Drawable.class;
    }

    @Override
    public Class<String> getTargetClass() {
        return String.class;
    }

    // A URI gives its cached image or the placeholder; a drawable read from the view (kept to restore it) is itself;
    // no drawable is read as JSON's null, a value the view tree's JSON keeps.
    @Override
    public Drawable reverse(Object value) {
        if (JSONObject.NULL.equals(value) || value instanceof Drawable) {
            return value instanceof Drawable ? (Drawable) value : null;
        }
        URI uri = URI.create(value.toString());
        Bitmap cached = loader.readCachedBitmap(uri);
        return cached != null ? new BitmapDrawable(resources.getResources(), cached) : resources.placeholders.addUri(uri);
    }

    @Override
    public Object forward(Drawable value) {
        return value != null ? value : JSONObject.NULL;
    }
}
