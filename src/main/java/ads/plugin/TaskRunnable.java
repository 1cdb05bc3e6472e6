/*
 * Wraps one task so that an executor can run it. run hands the task back to the runner's
 * executeTask, on the thread that runs it.
 */
package ads.plugin;

final class TaskRunnable implements Runnable {

    private final HttpTaskRunner runner;
    private final HttpTask task;

    TaskRunnable(HttpTaskRunner runner, HttpTask task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public final void run() {
        runner.executeTask(task);
    }
}
