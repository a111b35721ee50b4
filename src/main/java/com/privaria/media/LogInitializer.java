package com.privaria.media;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import com.privaria.util.FileTypes;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnail cache for the local album (despite its name). Photos are decoded with an inSampleSize
 * and videos get a frame from ThumbnailUtils, on one background thread. Results are kept in an
 * LruCache keyed by path, and the registered callback hears about each new one on the main thread.
 * init(Context) creates the singleton once the privacy policy is agreed to.
 */
public class LogInitializer {
    private static final String TAG = "VEyes_ThumbnailCache";
    /** Thumbnails are decoded to at least this size on their shorter side. */
    private static final int THUMB_SIZE = 320;

    public interface ThumbnailCallback {
        void onThumbnailCacheDone2(String path, String tag, int type, Bitmap bitmap);
    }

    private static LogInitializer instance;

    private final LruCache<String, Bitmap> cache;
    private final Set<String> pending = new HashSet<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ThumbnailCallback callback;

    private LogInitializer(Context context) {
        // An eighth of the app's memory class, in KB.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int cacheKb = am.getMemoryClass() * 1024 / 8;
        cache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LogInitializer(context.getApplicationContext());
        }
    }

    public static LogInitializer getInstance() {
        return instance;
    }

    /** The callback that hears about finished thumbnails; a later call replaces it. */
    public void init(ThumbnailCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the cached thumbnail of path, or null after queueing it; the callback then gets path,
     * tag and type back with the new bitmap.
     */
    public Bitmap loadThumbnail(final String path, final String tag, final int type) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        synchronized (pending) {
            if (!pending.add(path)) {
                return null;
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumb = createThumbnail(path);
                synchronized (pending) {
                    pending.remove(path);
                }
                // A file that gives no thumbnail is not reported, so the adapter does not ask again
                // in a loop.
                if (thumb == null) {
                    Log.d(TAG, "no thumbnail for " + path);
                    return;
                }
                cache.put(path, thumb);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onThumbnailCacheDone2(path, tag, type, thumb);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap createThumbnail(String path) {
        if (FileTypes.getFileType(path) == FileTypes.TYPE_VIDEO) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
