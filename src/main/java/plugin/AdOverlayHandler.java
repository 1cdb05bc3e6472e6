/*
 * Draws the offer as a 60 dp banner centred on a dimmed full-screen layer, and the screen times
 * out by itself. The static close and install are shared with AdDialogHandler: both report to the
 * ads manager using the appofferid and packagename extras, then finish. install also first starts
 * ProxyActivity again with the same extras.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.du.appsadlib.ui.BannerBuilder;
import com.du.appsadlib.ui.ProxyActivity;
import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;
import com.mobovee.utils.DisplayUtils;

/**
 * Fills the activity with the offer from the intent's extras, drawn as a banner.
 */
public final class AdOverlayHandler
    implements AdProxyHandler
{
    @Override
    public final void onCreateActivity(final Activity activity, final Intent intent)
    {
        // The offer is rebuilt from the intent's extras, so this screen does not need a live offer
        // object.
        MvOfferInfo offer = ProxyActivity.getOfferExtras(intent);
        // The same pixel height sizes both the banner's layout and its slot in the overlay, so the
        // two always match.
        int height = DisplayUtils.dpToPx(activity, 60);
        View banner = BannerBuilder.build(activity, offer, v -> close(activity, intent), v -> install(activity, intent), height);
        FrameLayout overlay = new FrameLayout(activity);
        // An alpha of 0x88 is about half opacity, so the screen behind shows through, dimmed,
        // around the banner.
        overlay.setBackgroundColor(0x88000000);
        overlay.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
        activity.setContentView(overlay);
    }

    @Override
    public final boolean hasTimeout()
    {
        // Always true, so the screen closes after delaySeconds even if the user never touches it.
        return true;
    }

    @Override
    public final boolean onKeyBack(int keyCode)
    {
        return false;
    }

    /**
     * Sends the close notification for the intent's offer and finishes.
     */
    static void close(Activity activity, Intent intent)
    {
        // If the appofferid extra is missing, 0 is reported.
        AdsManagerInterface.getAdsManagerInterface(activity).adsCloseNotification(intent.getIntExtra("appofferid", 0), intent.getStringExtra("packagename"));
        activity.finish();
    }

    /**
     * Sends the click notification, opens the installer screen with the same extras and finishes.
     */
    static void install(Activity activity, Intent intent)
    {
        AdsManagerInterface.getAdsManagerInterface(activity).adsClickNotification(intent.getIntExtra("appofferid", 0), intent.getStringExtra("packagename"));
        Intent installer = new Intent(activity, ProxyActivity.class);
        // putExtras copies every extra from the old intent, so the new screen gets the same
        // appofferid, packagename and apppath.
        installer.putExtras(intent);
        // Set after the copy, so it replaces any proxy_type the old intent carried.
        installer.putExtra("proxy_type", 2000);
        activity.startActivity(installer);
        // Finishing right after startActivity replaces this screen with the new one.
        activity.finish();
    }
}
