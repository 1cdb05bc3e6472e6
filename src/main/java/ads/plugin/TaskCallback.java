/*
 * Implemented by whoever submits a task, such as AdsInstaller, which writes each onData chunk to a
 * file.
 */
package ads.plugin;

/**
 * The caller's view of one task. Called on a worker thread.
 */
public interface TaskCallback {

    void onStart(int id, Object tag);

    void onError(int id, ErrorType errorType, Object tag);

    void onFinish(int id, Object tag);

    void onData(byte[] data, int size);
}
