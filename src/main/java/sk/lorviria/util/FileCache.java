/*
 * Keeps a size-bounded file cache in an "app_cache" subdirectory of the application's cache
 * directory, shared through one process-wide instance. Callers store a stream under a file name
 * with saveToCache and later look it up by the same name with getFromCache. Each save is followed
 * by a sweep that deletes the least recently modified files until the directory's total size fits
 * a limit. The limit is read from shared preferences in megabytes and converted to bytes.
 */
package sk.lorviria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sk.lorviria.R;

public class FileCache {

    private Context context;

    /**
     * Created on the first getInstace call with that call's context; every later call returns it
     * and ignores its own argument.
     */
    private static FileCache instance;

    private FileCache(Context context) {
        this.context = context;
    }

    public static FileCache getInstace(Context context) {
        if (instance == null) instance = new FileCache(context);

        return instance;
    }

    /**
     * The preference is stored as a string of megabytes, with the resource default used when the
     * key is unset, so "50" gives 50 * 1024 * 1024 = 52428800 bytes; a non-numeric value throws
     * NumberFormatException.
     */
    public int getDefaultCacheSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getResources()
                .getString(R.string.preference_cache_size_key), context.getResources().getString(R.string.preference_cache_size_default))) * 1024 * 1024;
    }

    public File getAppCacheDir() {
        File appCacheDir = new File(context.getApplicationContext().getCacheDir() + File.separator + "app_cache");
        if (!appCacheDir.exists()) appCacheDir.mkdir();
        // If the subdirectory cannot be created, the cache directory itself is used, so sizing and
        // sweeping then cover everything in it.
        if (!appCacheDir.exists()) appCacheDir = context.getApplicationContext().getCacheDir();

        return appCacheDir;
    }

    public File[] getCacheFiles() {
        return getAppCacheDir().listFiles();
    }

    public File[] getCacheFiles(FilenameFilter fnf) {
        return getAppCacheDir().listFiles(fnf);
    }

    /**
     * Returns null when no file of that name exists, so callers can test for a cache hit without a
     * separate existence check.
     */
    public File getFromCache(String filename) {
        File f = new File(getAppCacheDir() + File.separator + filename);

        if (!f.exists()) f = null;

        return f;
    }

    /**
     * Copies byte by byte into the named file, replacing any earlier content, and returns true
     * only when the copy and both closes succeed; the size sweep runs whether or not it succeeded.
     */
    public boolean saveToCache(InputStream is, String filename) {

        boolean result = false;
        File f = new File(getAppCacheDir() + File.separator + filename);
        OutputStream os = null;

        try {
            os = new FileOutputStream(f);
            int b;
            while ((b = is.read()) != -1) {
                os.write(b);
            }

            is.close();
            os.close();

            result = true;
        } catch (Exception e) {
            Log.logException(e);
            // Both streams are closed and the partly written file is removed, so it is never
            // served as cached.
            try {
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
            try {
                is.close();
            } catch (IOException ignored) {
            }
            f.delete();
        }

        cacheGC();

        return result;
    }

    /**
     * Files are ordered oldest-modified first and deleted from the front until the total is within
     * the limit; with 12 MB cached, a 10 MB limit and files of 3, 4 and 5 MB from oldest to
     * newest, only the 3 MB file goes, leaving 9 MB.
     */
    private void cacheGC() {
        long cacheSize = Util.directorySize(getAppCacheDir());
        File[] cacheFiles = getAppCacheDir().listFiles();

        Util.sortFilesByTimeUpdated(cacheFiles);

        int maxCacheSize = getDefaultCacheSize();

        for (File f : cacheFiles) {
            if (cacheSize <= maxCacheSize) break;

            cacheSize -= f.length();

            f.delete();
        }
    }

}
