/*
 * Decodes photo assets on one background thread and keeps the results in an LRU cache measured in
 * bitmap bytes. loadDrawable answers a cache hit at once. On a miss it queues a decode and returns
 * null; the decoded drawable is then cached and handed to the ImageLoadCallback in a task posted
 * to the main looper, so the only cache write happens on the main thread. getInstance builds the
 * single instance from the application context.
 */
package landator.front.doors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes asset photos off the main thread and keeps the decoded drawables in a memory cache.
 * One instance serves the whole process.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Resources resources;
    /**
     * One thread runs decodes one at a time in request order; two misses for the same path both
     * decode, and the later put replaces the earlier entry.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    // Counts bytes so entries use the budget's unit, e.g. a 1000x800 ARGB_8888
                    // bitmap counts 3200000.
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        this.resources = context.getResources();
    }

    /**
     * Synchronized so that concurrent first calls build one instance; the context of any later
     * call is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset at path, or null after starting its decode; the
     * callback then receives the drawable on the main thread.
     */
    public BitmapDrawable loadDrawable(final String path, final ImageLoadCallback callback) {
        final BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A failed decode posts nothing, so the callback never runs and nothing is cached;
                // the next request for the path tries again.
                final Bitmap bitmap = decode(path);
                if (bitmap == null) {
                    return;
                }
                final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached before the callback runs, so a loadDrawable for this path from
                        // then on returns the drawable synchronously.
                        cache.put(path, drawable);
                        callback.onImageLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }

    private Bitmap decode(String path) {
        try {
            final InputStream stream = resources.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                // An IOException from close is caught below too, and then the decoded bitmap is
                // dropped.
                stream.close();
            }
        } catch (IOException e) {
            Log.w("ImageLoader", "Cannot read " + path, e);
            return null;
        }
    }
}
