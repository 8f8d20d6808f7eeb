package garterio.royagaran.com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Downloads images on background threads and hands each one to its callback on the UI thread;
 * a null bitmap is delivered when the url is null or the download or decoding fails.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Recently loaded bitmaps by url, sized in bytes to an eighth of the heap.
     */
    private static final LruCache<String, Bitmap> sCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                // Counts bytes to match the byte limit. With a 256 MB heap, the cache holds up to
                // 32 MB of bitmaps.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /**
     * The bitmap always arrives after this returns, even when it comes from the cache.
     */
    public static void loadImage(final String url, Context context, final BitmapCallback callback) {
        // Runs on the thread pool so several downloads overlap. The default serial executor would
        // load them one after another.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                if (url == null) {
                    return null;
                }
                // LruCache synchronizes internally, so threads in the pool can share it.
                Bitmap bitmap = sCache.get(url);
                if (bitmap == null) {
                    bitmap = download(url);
                    // Failed downloads are not cached, so the next request for that url tries
                    // again.
                    if (bitmap != null) {
                        sCache.put(url, bitmap);
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                callback.onBitmapReady(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * The urls load in parallel and the callback is called once for each, in completion order.
     */
    public static void loadImages(List<String> urls, Context context, BitmapCallback callback) {
        for (String url : urls) {
            loadImage(url, context, callback);
        }
    }

    public static void loadImages(String[] urls, Context context, BitmapCallback callback) {
        loadImages(Arrays.asList(urls), context, callback);
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode. That null is passed on as a
                // failed load, without an exception.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not load " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
