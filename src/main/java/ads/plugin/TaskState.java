/*
 * The life of a task: PENDING until it is submitted, then RUNNING, then FINISHED.
 */
package ads.plugin;

public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED
}
