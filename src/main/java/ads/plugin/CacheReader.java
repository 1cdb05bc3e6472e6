/*
 * Streams the bytes of one committed cache file. The caller calls read until it returns 0 or less,
 * then closes the reader through ResponseCache.closeReader.
 */
package ads.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one stored entry of ResponseCache.
 */
public final class CacheReader {

    private final InputStream input;

    CacheReader(File file) throws IOException {
        input = new FileInputStream(file);
    }

    /**
     * Returns the count read, or 0 or less at the end of the entry.
     */
    public int read(byte[] buffer) throws IOException {
        return input.read(buffer);
    }

    void close() {
        // A failure to close is swallowed, so closing never throws to the caller.
        try {
            input.close();
        } catch (IOException e) {
        }
    }
}
