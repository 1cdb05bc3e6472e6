/*
 * Kinds of failure reported to TaskCallback.onError and TaskListener.onTaskError.
 */
package ads.plugin;

public enum ErrorType {
    ERROR_UPLOAD,
    ERROR_DOWNLOAD,
    ERROR_MALFORMEDURL,
    ERROR_CONNECT_TIMEOUT,
    ERROR_IO,
    ERROR_UNKNOWN
}
