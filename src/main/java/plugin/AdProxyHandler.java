/*
 * ProxyActivity calls onCreateActivity to build the screen and asks hasTimeout whether to schedule
 * its own close. onKeyBack reports whether the handler used a back key.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * What ProxyActivity shows for one kind of ad.
 */
public interface AdProxyHandler
{
    void onCreateActivity(Activity activity, Intent intent);

    /**
     * True when ProxyActivity should finish by itself after AdsConfig's delaySeconds.
     */
    boolean hasTimeout();

    /**
     * True only when the handler used the key.
     */
    boolean onKeyBack(int keyCode);
}
