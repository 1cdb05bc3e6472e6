/*
 * Runs HTTP tasks through a single shared HttpTaskRunner and relays the runner's start, data,
 * error and finish events to each task's own TaskCallback. The manager passes itself to the runner
 * as its listener, so every event the runner raises comes back through the four overrides here.
 * Callers should call init once before submitting tasks.
 */
package ads.plugin;

import android.content.Context;

import com.mobovee.utils.LogUtils;

public final class HttpTaskManager implements TaskListener {

    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each building
     * a manager with its own thread pool.
     */
    private static HttpTaskManager instance = null;
    private final HttpTaskRunner runner;

    private HttpTaskManager() {
        this.runner = new HttpTaskRunner( this );
    }

    public static synchronized HttpTaskManager getInstance() {
        if (instance == null) {
            instance = new HttpTaskManager();
        }

        return instance;
    }

    /**
     * The cache is set up before the runner is activated. Until activate runs, executeTask in the
     * runner skips connecting, writing and reading.
     */
    public final void init(Context context) {
        ResponseCache.init(context);
        runner.activate();
    }

    @Override
    public final void onTaskStart(HttpTask task) {
        task.setStartTime(System.currentTimeMillis());
        TaskCallback callback = task.getCallback();
        if (callback != null) {
            callback.onStart(task.id, task.tag);
        }

    }

    @Override
    public final void onTaskError(HttpTask task, ErrorType errorType) {
        TaskCallback callback = task.getCallback();
        if (callback != null) {
            callback.onError(task.id, errorType, task.tag);
        }
    }

    @Override
    public final void onTaskFinished(HttpTask task, boolean success) {
        // The logged cost is the end time minus the start time that onTaskStart recorded on the
        // same task.
        task.setEndTime(System.currentTimeMillis());
        LogUtils.d("HttpTaskManager", "task <<"+task.getUrl()+" >> cost time:"+(task.getEndTime() - task.getStartTime()) +" result:"+success);
        TaskCallback callback = task.getCallback();
        // Only a successful finish reaches the callback. Failures have already reached onError, so
        // a false result is only logged here.
        if (callback != null && success ) {
            callback.onFinish(task.id, task.tag);
        }
    }

    @Override
    public final void onTaskData(HttpTask task, byte[] data, int size) {
        TaskCallback callback = task.getCallback();
        if (callback != null) {
            callback.onData(data, size);
        }
    }

    /**
     * Adds the specified task to the queue for execution.
     */
    public final void submit(final HttpTask task) {
        // Execute the task
        runner.execute(task);
    }
}
