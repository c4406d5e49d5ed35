/*
 * Keeps one Volley request queue and one image loader for the process, both created lazily under
 * the class lock. The loader's cache maps each URL to a file in FileCache named by the URL's md5.
 * A lookup decodes that file into a bitmap, and a fresh bitmap is re-encoded as PNG and written
 * there.
 */
package sk.lorviria.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import sk.lorviria.util.FileCache;
import sk.lorviria.util.Util;

/**
 * One Volley request queue for the process, and one image loader on it whose images are kept in
 * the app's FileCache (trimmed to the cache size preference).
 */
public class AppRequestQueue {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    public static synchronized RequestQueue getInstance(Context context) {
        if (requestQueue == null) {
            // The queue holds the application context, never the activity that asked first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return requestQueue;
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            final FileCache fileCache = FileCache.getInstace(context.getApplicationContext());

            imageLoader = new ImageLoader(getInstance(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    // A missing file returns null, which makes the loader fetch the image over the
                    // network.
                    File f = fileCache.getFromCache(Util.md5(url));
                    return f == null ? null : BitmapFactory.decodeFile(f.getPath());
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // The stored file holds the re-encoded bitmap, not the downloaded bytes. For
                    // PNG the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    fileCache.saveToCache(new ByteArrayInputStream(os.toByteArray()), Util.md5(url));
                }
            });
        }

        return imageLoader;
    }
}
