/*
 * Holds the ad switches in one shared, mutable instance. The static getters read the two click
 * switches from it, and other code reads delaySeconds from it directly.
 */
package ads.plugin;

/**
 * Process-wide ad settings.
 */
public final class AdsConfig {

    /**
     * Created when the class loads, so it is never null. Changes made through it are seen by every
     * reader.
     */
    public static final AdsConfig config = new AdsConfig();

    public boolean insideClickEnabled = true;
    public boolean outsideClickEnabled = true;
    /**
     * Seconds before ProxyActivity closes a screen whose handler has a timeout.
     */
    public int delaySeconds = 5;

    public static boolean isInsideClickEnabled() {
        return config.insideClickEnabled;
    }

    public static boolean isOutsideClickEnabled() {
        return config.outsideClickEnabled;
    }
}
