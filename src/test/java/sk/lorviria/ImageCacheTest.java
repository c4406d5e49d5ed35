/*
 * Tests of the image cache behind the shared image loader. A post row's image is fetched from the
 * test server once and then read back from FileCache. Storing a new image trims the cache, oldest
 * file first, to the cache_size preference. A stream that fails part way leaves no cache entry
 * behind.
 */
package sk.lorviria;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.junit.Test;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.model.Post;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.util.FileCache;

public class ImageCacheTest extends AppTestCase {

    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G'};

    /**
     * Waiting for the single row means the adapter has bound it, and its NetworkImageView has
     * started loading the image.
     */
    private static NetworkImageView rowImage(BaseActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_items);
        idleUntil(() -> list.getChildCount() == 1);
        return (NetworkImageView) list.getChildAt(0).findViewById(R.id.post_image);
    }

    @Test
    public void aRowImageIsFetchedOnceThenServedFromTheCache() {
        feed.put("/img/a.png", IMAGE);
        Post post = new Post();
        post.setPostId(1);
        post.setTitle("S obrázkom");
        post.setContent("");
        post.setImage(BASE + "img/a.png");
        post.save(app);
        File cacheDir = FileCache.getInstace(app).getAppCacheDir();

        rowImage(start(0));
        // One file in the cache folder and one server hit show that the first load fetched the
        // image and stored it.
        idleUntil(() -> cacheDir.listFiles().length == 1);
        assertEquals(1, hits.get("/img/a.png").get());

        // A second activity starts with the file already cached. A drawable other than the default
        // image, with the hit count still at 1, shows the image was read from the cache.
        NetworkImageView image = rowImage(start(0));
        idleUntil(() -> image.getDrawable() != null && image.getDrawable().getConstantState()
                != app.getDrawable(R.drawable.default_item_image).getConstantState());
        assertEquals(1, hits.get("/img/a.png").get());
    }

    @Test
    public void theCacheIsTrimmedOldestFirstToThePreferenceSize() throws Exception {
        // Two 600 KiB files make 1200 KiB. The test expects storing one more image to delete only
        // the file with the earlier date.
        app.getDefaultSharedPreferences().edit().putString("cache_size", "1").commit();
        File cacheDir = FileCache.getInstace(app).getAppCacheDir();
        File oldest = new File(cacheDir, "oldest");
        File older = new File(cacheDir, "older");
        for (File f : new File[]{oldest, older}) {
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.setLength(600 * 1024);
            }
        }
        // The modification times are 3 h and 2 h in the past, which sets their age order. The
        // newly stored image is the newest.
        oldest.setLastModified(System.currentTimeMillis() - 3 * 3600 * 1000);
        older.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
        feed.put("/img/b.png", IMAGE);
        final boolean[] loaded = {false};

        AppRequestQueue.getImageLoader(app).get(BASE + "img/b.png", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                loaded[0] = response.getBitmap() != null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        idleUntil(() -> loaded[0]);

        assertFalse(oldest.exists());
        assertTrue(older.exists());
        // Two files remain: the older one and the newly stored image.
        assertEquals(2, cacheDir.listFiles().length);
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNothingInTheCache() {
        FileCache cache = FileCache.getInstace(app);
        // The stream returns IMAGE[0] and IMAGE[1], then throws on the third read.
        InputStream brokenOff = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent == 2) throw new IOException("connection reset");
                return IMAGE[sent++];
            }
        };

        // A false return and a null lookup show that a save that fails part way leaves no file
        // under the key.
        assertFalse(cache.saveToCache(brokenOff, "partial"));
        assertNull(cache.getFromCache("partial"));
    }
}
