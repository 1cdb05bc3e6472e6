/*
 * Executes HTTP tasks on a fixed pool of worker threads and streams each response to a
 * TaskListener. The execute method moves a task from PENDING to RUNNING and hands it to the pool
 * as a TaskRunnable built with this runner. executeTask then takes a fixed path: prepare the task,
 * report start, try the response cache, open and configure the connection, connect, write any POST
 * body, read the status code and stream the body. Before each network step it checks both the
 * shared active flag and the task's cancel state. Every path ends by disconnecting and marking the
 * task FINISHED, so each task runs at most once.
 */
package ads.plugin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;

import com.mobovee.utils.LogUtils;

public class HttpTaskRunner {

    private static final String logTag = HttpTaskRunner.class.getSimpleName();

    /**
     * Pool threads read this without taking the lock, so it must stay volatile for them to see
     * activate's write.
     */
    private volatile boolean active = false;
    private final Object lock = new Object();
    private ExecutorService executor = null;
    private TaskListener listener;

    public HttpTaskRunner( TaskListener listener ) {
        this.listener = listener;
        // At most eight tasks run at the same time, and later submissions wait in the pool's
        // queue.
        this.executor = Executors.newFixedThreadPool( 8 );
    }

    /**
     * Sends the entity if the task has one, otherwise the raw body bytes, and gzips either one
     * when gzippedContent is set. With neither present, nothing is written. It returns false only
     * after an IOException, once ERROR_UPLOAD has been reported, and returns true in every other
     * case.
     */
    private boolean writeRequestBody(final HttpTask task, boolean gzippedContent) {
        DataOutputStream bufStream = null;
        GZIPOutputStream gzipStream = null;
        try {
            HttpURLConnection conn = task.getConnection();
            getRequestBodyLength(task);

            if (!gzippedContent) {
                bufStream = new DataOutputStream(conn.getOutputStream());
            } else {
                bufStream = new DataOutputStream(conn.getOutputStream());
            }

            if (!gzippedContent) {
                if (task.getEntity() != null) {
                    task.getEntity().writeTo(bufStream);
                    bufStream.flush();
                } else if (task.getBody() != null) {
                    bufStream.write(task.getBody());
                    bufStream.flush();
                }
            } else {
                // finish writes the gzip trailer. Without it, the server would receive a truncated
                // compressed stream.
                gzipStream = new GZIPOutputStream(bufStream);

                if (task.getEntity() != null) {
                    task.getEntity().writeTo(gzipStream);
                    gzipStream.flush();
                    gzipStream.finish();
                } else if (task.getBody() != null) {
                    gzipStream.write(task.getBody());
                    gzipStream.flush();
                    gzipStream.finish();
                }
            }

            if (active && task.isCancelled()) {
                return true;
            }
        } catch (IOException ex) {
            // error occured
            if (listener != null) {
                listener.onTaskError(task, ErrorType.ERROR_UPLOAD);
            }
            return false;
        } finally {
            // close streams
            if (bufStream != null) {
                try {
                    bufStream.close();
                } catch (IOException ex) {
                }
            }

            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (IOException ex) {
                }
            }
        }

        return true;
    }

    /**
     * addRequestProperty adds a value and does not replace one. A task header named Content-Length
     * is added next to the value executeTask already set.
     */
    private static void addRequestHeaders(final HttpTask task) {
        // Iterate through each header and then set them
        for (Map.Entry<String, String> entry : task.getHeaders().entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            task.getConnection().addRequestProperty(key, value);
        }
    }

    /**
     * Returns true only when a reader opens and the whole entry is read without any Throwable. In
     * that case the entry's bytes go to the listener in 8192-byte chunks and no network request is
     * made. A false result makes executeTask fall back to the network.
     */
    private boolean readFromCache(HttpTask task) {
        ResponseCache cache = null;
        CacheReader reader = null;
        if (!CacheConfig.enabled) {
            LogUtils.d(logTag, "readFromResponseCache global disable");
            return false;
        }
        String url = task.getUrl();
        if (!task.isCacheable()) {
            LogUtils.d(logTag, "readFromResponseCache cache disable for:" + url);
            return false;
        }

        cache = ResponseCache.getInstance();

        if (cache == null) {
            LogUtils.e(logTag, "response cache null");
            return false;
        }

        reader = cache.openReader(url, task.getCacheKey());

        if (reader == null) {
            LogUtils.e(logTag, "response cache reader null");
            return false;
        }

        try {
            int length = 0;
            byte[] buffer = new byte[8192];

            // The loop stops at the first read that returns zero or a negative count.
            while ((length = reader.read(buffer)) > 0) {
                listener.onTaskData(task, buffer, length);
            }
            LogUtils.d(logTag, "read from cache sucess url:" + url);
            // Counts only cache reads that completed.
            cache.hitCount++;
            return true;
        } catch (Throwable e) {
            LogUtils.d(logTag, "read from cache failed url:" + url);
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths once a reader has been opened.
            ResponseCache.closeReader(reader);
        }

        return false;
    }

    /**
     * A cache writer is used only when caching is on both globally and for this task, and a cache
     * instance exists. The method returns false only after an IOException, which reports
     * ERROR_DOWNLOAD and discards the cache entry. A null stream, deactivation or cancellation all
     * return true.
     */
    private boolean readResponseBody(final HttpTask task) {
        CacheWriter writer = null;
        InputStream inputStream = null;
        GZIPInputStream gzipInputStream = null;
        int length = 0;
        byte[] buffer = new byte[4096];
        ResponseCache cache = null;

        if (!CacheConfig.enabled) {
            LogUtils.d(logTag, "needWriteCache, global disable");
        } else if (!task.isCacheable()) {
            LogUtils.d(logTag, "Write cache,  cache disable for:" + task.getUrl());
        } else {
            cache = ResponseCache.getInstance();
        }

        try {
            HttpURLConnection conn = task.getConnection();

            inputStream = conn.getInputStream();

            // No writer has been opened yet at this point, so returning early leaves the cache
            // untouched.
            if (inputStream == null || !active || task.isCancelled()) {
                return true;
            }

            // Check if the input stream is gzip-encoded
            final String contentEncodingHeader = conn
                    .getHeaderField("Content-Encoding");
            // The check uses contains, so any header value that includes the text gzip is decoded.
            final boolean isGzipEncoded = contentEncodingHeader != null
                    && contentEncodingHeader.contains("gzip");

            if (cache != null) {
                writer = cache.openWriter(task.getUrl(),
                        task.getCacheKey());
            }

            if (isGzipEncoded) {
                gzipInputStream = new GZIPInputStream(inputStream);
                while ((length = gzipInputStream.read(buffer)) != -1) {
                    // The check runs after each read, so the chunk read at the moment cancellation
                    // is noticed is dropped.
                    if (!active || task.isCancelled()) {
                        break;
                    }

                    if (listener != null) {
                        listener.onTaskData(task, buffer, length);
                        // Each chunk goes to the cache with the same byte count the listener got.
                        // The writer is fed only while a listener exists.
                        if (writer != null) {
                            writer.write(buffer, length);
                        }
                    }
                }
            } else {
                while ((length = inputStream.read(buffer)) != -1) {
                    if (!active || task.isCancelled()) {
                        break;
                    }

                    if (listener != null) {
                        listener.onTaskData(task, buffer, length);
                        if (writer != null) {
                            writer.write(buffer, length);
                        }
                    }

                }
            }

            // Only reached without an exception, including after a cancel break. A cancelled or
            // deactivated read, like an IOException, discards the entry instead.
            if (cache != null) {
                // A stream that was read in full is kept in the cache by closing the writer.
                if (active && !task.isCancelled()) {
                    ResponseCache.closeWriter(writer);
                } else {
                    cache.discard(task.getUrl());
                }
            }
        } catch (IOException ex) {
            // error occured
            LogUtils.d(logTag, "download IOException" + ex.getMessage());
            if (listener != null) {
                listener.onTaskError(task, ErrorType.ERROR_DOWNLOAD);
            }
            if (cache != null) {
                cache.discard(task.getUrl());
            }
            return false;
        } finally {
            // close streams
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException ex) {
                    LogUtils.d(logTag, "download close IOException" + ex.getMessage());
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogUtils.d(logTag, "download close IOException" + ex.getMessage());
                }
            }
        }

        return true;
    }

    /**
     * Uses the entity's own length, which may be negative when unknown. Without an entity it uses
     * the body's length, or 0 when there is no body. For example, a 250-byte body gives 250, and
     * no entity and no body gives 0.
     */
    private static long getRequestBodyLength(final HttpTask task) {
        HttpEntity entity = task.getEntity();
        long length;
        if (entity != null) {
            length = entity.getContentLength();
        } else {
            byte[] body = task.getBody();
            length = body != null ? body.length : 0L;
        }
        return length;
    }

    /**
     * Returns 1 for a cache hit or a run that ended without a failure. That covers cancellation,
     * deactivation and error status codes, which are reported only through onTaskError. It returns
     * 2 when the upload or the body read fails, or when an exception is caught.
     */
    final int executeTask( final HttpTask task ) {
        HttpURLConnection conn= null;
        try {
            // If prepare throws, the generic catch reports ERROR_UNKNOWN and onTaskStart is never
            // called.
            task.prepare();
            if ( listener != null ) {
                listener.onTaskStart(task);
            }
            // A cache hit leaves conn null, so the finally block only marks the task FINISHED.
            if (readFromCache(task)) {
                if (listener != null) {
                    listener.onTaskFinished( task, true );
                }
                return 1;
            }

            URL url = new URL(task.getUrl());
            // openConnection does not contact the server. Assigning conn here lets the finally
            // block disconnect it on every later failure.
            conn = (HttpURLConnection) url.openConnection();

            // Set connection timeouts
            conn.setConnectTimeout(task.getConnectTimeout());
            conn.setReadTimeout(task.getReadTimeout());

            final String contentEncodingHeader = task.getHeaders().get( "Content-Encoding" );
            // Compression follows the task's own Content-Encoding header. When the body is
            // gzipped, its compressed size is unknown up front, so Content-Length is left out, as it
            // is for an entity of unknown (negative) length.
            boolean gzippedContent = contentEncodingHeader != null && contentEncodingHeader.contains("gzip");

            if (active && !task.isCancelled()) {
                // writeRequestBody and readResponseBody take the connection from the task, so it
                // must be stored before they run.
                task.setConnection(conn);

                // Set request method and headers
                if (task.getMethod() == HttpMethod.METHOD_POST) {
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");

                    // Example: a non-gzipped 250-byte body sends Content-Length 250. An entity of
                    // unknown length returns a negative value, so no header is sent.
                    if (!gzippedContent && getRequestBodyLength(task) >= 0) {
                        conn.setRequestProperty("Content-Length", String.valueOf( getRequestBodyLength(task)) );
                    }
                }

                addRequestHeaders(task);

                conn.connect();
            }

            // write HTTP request body
            if ( (active && !task.isCancelled() ) && task.getMethod() == HttpMethod.METHOD_POST) {
                // The upload failure was already reported as ERROR_UPLOAD, and onTaskFinished is
                // not called.
                if (!writeRequestBody(task, gzippedContent)) {
                    return 2;
                }
            }

            if (active && !task.isCancelled()) {
                // getResponseCode waits for the server and reads the status line.
                final int responseCode = conn.getResponseCode();
                task.setResponseCode(responseCode);
                LogUtils.d(logTag, "responseCode:" + responseCode);

                if (active && !task.isCancelled()) {
                    // Status 200 and 206 stream the body. 404, 500 and 503 report ERROR_IO, and
                    // any other code, such as 302 or 401, reports ERROR_UNKNOWN. None of the error
                    // cases calls onTaskFinished.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_PARTIAL:

                            // read response body
                            if (!readResponseBody(task)) {
                                // The read has already reported ERROR_DOWNLOAD, so this false
                                // finish is the task's second event for the same failure.
                                if (listener != null) {
                                    listener.onTaskFinished(task, false );
                                }
                                return 2;
                            }

                            if (listener != null) {
                                listener.onTaskFinished(task, true );
                            }
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        case HttpURLConnection.HTTP_UNAVAILABLE:

                            if (listener != null) {
                                listener.onTaskError(task, ErrorType.ERROR_IO);
                            }

                            break;
                        default:
                            //Failure
                            if (listener != null) {
                                listener.onTaskError(task, ErrorType.ERROR_UNKNOWN);
                            }

                            break;
                    }
                }
            }
        } catch (MalformedURLException ex) {
            if (listener != null) {
                listener.onTaskError(task, ErrorType.ERROR_MALFORMEDURL);
            }

            return 2;
        } catch (SocketTimeoutException ex) {

            LogUtils.e( logTag, "excuteHttpTask SocketTimeoutException" + ex.getMessage());
            if (listener != null) {
                listener.onTaskError(task, ErrorType.ERROR_CONNECT_TIMEOUT);
            }
            return 2;
        } catch (IOException ex) {
            if (listener != null) {
                listener.onTaskError(task, ErrorType.ERROR_IO);
            }
            return 2;
        } catch (Exception ex) {
            //Failure
            if (listener != null) {
                listener.onTaskError( task, ErrorType.ERROR_UNKNOWN);
            }

            return 2;
        } finally {
            // Errors from disconnect are swallowed so that the task's state is still set below.
            if ( conn != null ) {
                try {
                    conn.disconnect();
                } catch ( Throwable e ) {
                }
            }

            // Runs on every path, including cache hits and exceptions, so a later execute call for
            // this task throws.
            task.setState(TaskState.FINISHED);
        }

        return 1;
    }


    /**
     * No method here sets active back to false, so a runner stays active once it is activated.
     */
    public final void activate() {
        synchronized ( lock ) {
            active = true;
        }
    }

    /**
     * Executes the task on a background thread from the pool
     * @throws IllegalStateException if the task is already running or has already been executed
     */
    public final void execute( HttpTask task ) {

        // A null task is ignored without an exception or a listener event.
        if (task == null) {
            return;
        }

        TaskState state = task.getState();

        // Only RUNNING and FINISHED throw. Any other state falls through and is executed the same
        // way as PENDING.
        if (task.getState() != TaskState.PENDING) {
            switch (state) {
                case RUNNING:
                    throw new IllegalStateException(
                        "Cannot execute task: the task is already running." );
                case FINISHED:
                    throw new IllegalStateException(
                        "Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        // The state is set on the caller's thread before the hand-off. A second execute call for
        // the same task therefore throws even before a pool thread has picked it up.
        task.setState( TaskState.RUNNING );
        final TaskRunnable runnable = new TaskRunnable( this, task );
        executor.execute(runnable);
    }

}
