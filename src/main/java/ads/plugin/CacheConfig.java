/*
 * One static switch that every task checks before its response may be cached.
 */
package ads.plugin;

public final class CacheConfig {

    /**
     * Global switch for the response cache; a task is cached only while this is on.
     */
    public static boolean enabled = true;
}
