/*
 * Buffers one cache entry in a temporary file. The entry is made visible by renaming that file
 * onto the entry file, and only when the writer is committed.
 */
package ads.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one entry of ResponseCache to a temporary file that becomes the entry when committed.
 */
public final class CacheWriter {

    private final File tempFile;
    private final File entryFile;
    private final OutputStream output;

    CacheWriter(File tempFile, File entryFile) throws IOException {
        this.tempFile = tempFile;
        this.entryFile = entryFile;
        this.output = new FileOutputStream(tempFile);
    }

    public void write(byte[] buffer, int length) throws IOException {
        output.write(buffer, 0, length);
    }

    /**
     * Commits the entry, or drops it when commit is false or the file can't be completed.
     */
    void close(boolean commit) {
        try {
            output.close();
        } catch (IOException e) {
            // A failed close may leave the file incomplete, so it is handled as an abort even when
            // a commit was asked for.
            commit = false;
        }
        // If the entry is aborted or the rename fails, only the temporary file is removed and the
        // entry file is left as it was.
        if (!commit || !tempFile.renameTo(entryFile)) {
            tempFile.delete();
        }
    }
}
