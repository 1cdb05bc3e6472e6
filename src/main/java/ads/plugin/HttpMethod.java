/*
 * The two request methods an HttpTask can be created with.
 */
package ads.plugin;

public enum HttpMethod {
    METHOD_GET,
    METHOD_POST
}
