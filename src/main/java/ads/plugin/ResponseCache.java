/*
 * Stores response bodies as files inside a sub-folder of the app's cache, each named by a
 * name-based UUID of its key or url. init must run once before getInstance returns anything but
 * null, and closeWriter depends on it. Open writers are tracked by url: discard aborts the writer
 * for a url, and closeWriter commits a writer and drops it from the map.
 */
package ads.plugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;

import com.mobovee.utils.LogUtils;

/**
 * Disk cache of response bodies in the app's cache folder, one file an entry. An entry is written
 * to a temporary file and appears only when its writer is closed, so a broken download is never
 * read back.
 */
public final class ResponseCache {

    private static final String logTag = ResponseCache.class.getSimpleName();
    /**
     * Stays null until init runs; getInstance and closeWriter both read it.
     */
    private static ResponseCache instance = null;

    /**
     * Entries served whole from the cache.
     */
    public int hitCount = 0;
    private final File directory;
    /**
     * Keyed by url, not by entry. A second writer opened for the same url replaces the first in
     * the map, and discard then reaches only the newer one.
     */
    private final Map<String, CacheWriter> writers = new ConcurrentHashMap<String, CacheWriter>();

    private ResponseCache(File directory) {
        this.directory = directory;
    }

    /**
     * synchronized so that two threads calling init at once still create only one instance. Later
     * calls, even with another context, change nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ResponseCache(new File(context.getCacheDir(), "http-cache"));
        }
    }

    public static ResponseCache getInstance() {
        return instance;
    }

    /**
     * The key names the entry when given, else the url.
     */
    private File entryFile(String url, String key) {
        // Precondition: url and key are not both null, or getBytes throws a NullPointerException.
        String name = key != null ? key : url;
        // nameUUIDFromBytes builds a version 3 UUID from an MD5 hash. The same text always gives
        // the same file name, and that name holds only hex digits and dashes.
        return new File(directory, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /**
     * Returns null when nothing is stored under that entry.
     */
    public CacheReader openReader(String url, String key) {
        File file = entryFile(url, key);
        try {
            // Only committed entries can be found here, because a writer's bytes stay in a
            // temporary file until the writer is committed.
            return file.isFile() ? new CacheReader(file) : null;
        } catch (IOException e) {
            LogUtils.e(logTag, "open reader failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the entry can't be written.
     */
    public CacheWriter openWriter(String url, String key) {
        try {
            // The system may clear the app's cache folder while the app runs.
            directory.mkdirs();
            // The temporary file is created in the same folder as the entry, so the rename on
            // commit stays within one file system.
            CacheWriter writer = new CacheWriter(File.createTempFile("entry", ".tmp", directory), entryFile(url, key));
            writers.put(url, writer);
            return writer;
        } catch (IOException e) {
            LogUtils.e(logTag, "open writer failed:" + e.getMessage());
            return null;
        }
    }

    public static void closeReader(CacheReader reader) {
        if (reader != null) {
            reader.close();
        }
    }

    /**
     * Commits the entry. A null writer is ignored.
     */
    public static void closeWriter(CacheWriter writer) {
        if (writer != null) {
            // Removing by value drops the writer whatever url it was stored under.
            instance.writers.values().remove(writer);
            writer.close(true);
        }
    }

    /**
     * Drops what the open writer for this url has written.
     */
    public void discard(String url) {
        // When no writer is open for the url, nothing happens.
        CacheWriter writer = writers.remove(url);
        if (writer != null) {
            writer.close(false);
        }
    }
}
