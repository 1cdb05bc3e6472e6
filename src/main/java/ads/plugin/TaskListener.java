/*
 * Like TaskCallback, but each event carries the task itself, and onTaskFinished also reports
 * whether the task succeeded.
 */
package ads.plugin;

/**
 * Receives the runner's events for each task.
 */
public interface TaskListener {

    void onTaskStart(HttpTask task);

    void onTaskError(HttpTask task, ErrorType errorType);

    void onTaskFinished(HttpTask task, boolean success);

    void onTaskData(HttpTask task, byte[] data, int size);
}
