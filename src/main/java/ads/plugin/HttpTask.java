/*
 * Describes one request and the bookkeeping for its single run. Before submitting, the caller sets
 * headers, a body or entity, and caching. The runner then records the connection, response code,
 * timing and state on the task, and reports through the callback. cancel only raises a volatile
 * flag that other threads can read.
 */
package ads.plugin;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * One request for HttpTaskRunner. A task runs once: its state leaves PENDING when it is submitted.
 */
public class HttpTask {

    /**
     * Chosen by the caller; this class never reads them.
     */
    public final int id;
    public final Object tag;
    private final String url;
    private final HttpMethod method;
    private final TaskCallback callback;
    /**
     * A HashMap, so header names are case-sensitive: prepare treats a header stored as
     * accept-encoding as absent and still adds its own.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    /**
     * Either a body or an entity can be set. Both start as null, and this class does not check
     * that only one of them is given.
     */
    private byte[] body = null;
    private HttpEntity entity = null;
    private boolean cacheable = false;
    private String cacheKey = null;
    /**
     * Fixed timeouts with no setters, so every task uses 15000 and 30000.
     */
    private final int connectTimeout = 15000;
    private final int readTimeout = 30000;
    /**
     * volatile because these two fields are written and read on different threads, for example
     * when the caller cancels while a worker runs the task.
     */
    private volatile TaskState state = TaskState.PENDING;
    private volatile boolean cancelled = false;
    /**
     * Filled in by the runner during the run; until then the connection is null and the code and
     * times are 0.
     */
    private HttpURLConnection connection = null;
    private int responseCode = 0;
    private long startTime = 0;
    private long endTime = 0;

    public HttpTask(int id, Object tag, String url, HttpMethod method, TaskCallback callback) {
        this.id = id;
        this.tag = tag;
        this.url = url;
        this.method = method;
        this.callback = callback;
    }

    /**
     * Runs first on the worker thread. The runner inflates gzip responses, so they are asked for
     * unless the caller chose its own Accept-Encoding.
     */
    void prepare() {
        // Only an exact-case key counts as the caller's own choice.
        if (!headers.containsKey("Accept-Encoding")) {
            headers.put("Accept-Encoding", "gzip");
        }
    }

    public final void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public final Map<String, String> getHeaders() {
        // Returns the map itself, not a copy, so changes made through it change the headers the
        // task will send.
        return headers;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final byte[] getBody() {
        return body;
    }

    public final void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public final HttpEntity getEntity() {
        return entity;
    }

    /**
     * @param cacheKey names the cache entry; null names it by the url
     */
    public final void setCacheable(boolean cacheable, String cacheKey) {
        // With a null cacheKey, two tasks for the same url share one entry. A key lets different
        // urls share one entry, or lets one url keep several.
        this.cacheable = cacheable;
        this.cacheKey = cacheKey;
    }

    public final boolean isCacheable() {
        return cacheable;
    }

    public final String getCacheKey() {
        return cacheKey;
    }

    public final void cancel() {
        // Only sets the flag; it neither closes the connection nor changes the state.
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final String getUrl() {
        return url;
    }

    public final HttpMethod getMethod() {
        return method;
    }

    public final TaskCallback getCallback() {
        return callback;
    }

    public final int getConnectTimeout() {
        return connectTimeout;
    }

    public final int getReadTimeout() {
        return readTimeout;
    }

    /**
     * The accessors below are package-private, so only code in this package moves the state and
     * records the connection and timing.
     */
    final TaskState getState() {
        return state;
    }

    final void setState(TaskState state) {
        this.state = state;
    }

    final HttpURLConnection getConnection() {
        return connection;
    }

    final void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    final void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    final long getStartTime() {
        return startTime;
    }

    final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    final long getEndTime() {
        return endTime;
    }

    final void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
