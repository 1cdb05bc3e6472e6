/*
 * Main-thread task that both shows and hides the floating ad. With an offer waiting, it builds the
 * view through the factory, adds it as a system-alert overlay, reports the show and clears the
 * offer. If autoHide is set it posts itself again after displayDuration seconds. That second run
 * finds no offer and dismisses.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.mobovee.appsalib.adsinterface.AdsManagerInterface;

final class ShowAdRunnable implements Runnable
{
    final FloatingAdManager owner;

    ShowAdRunnable(FloatingAdManager owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // A null offer means this is the auto-hide run.
        if (owner.offerInfo == null)
        {
            owner.dismiss();
        }
        else
        {
            // Without a context or factory nothing is added, but the offer is still cleared and
            // the auto-hide run still posted.
            if ((owner.context != null) && (owner.viewFactory != null) && (owner.offerInfo != null))
            {
                if (FloatingAdManager.windowManager == null)
                {
                    FloatingAdManager.windowManager = (WindowManager)owner.context.getSystemService(Context.WINDOW_SERVICE);
                }
                // The shared factory params, filled for this view by createAdView just below.
                FloatingAdManager.windowParams = owner.viewFactory.getLayoutParams();
                if (FloatingAdManager.bannerView != null)
                {
                    // Removes any overlay still shown before adding the new one.
                    owner.dismiss();
                }
                // allowClick is passed as createAdView's outside flag.
                FloatingAdManager.bannerView = owner.viewFactory.createAdView(owner.context, owner.offerInfo, owner.allowClick);
                owner.dismissed = false;
                // A system-alert window needs the overlay permission. NOT_FOCUSABLE sends keys to
                // the app behind, and NOT_TOUCH_MODAL lets touches outside the view pass through.
                FloatingAdManager.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                FloatingAdManager.windowParams.format = PixelFormat.RGBA_8888;
                FloatingAdManager.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                FloatingAdManager.windowManager.addView(FloatingAdManager.bannerView, FloatingAdManager.windowParams);
                AdsManagerInterface.getAdsManagerInterface(owner.context).adsShowNotification(owner.offerId, owner.packageName);
            }
            // Cleared so the next run of this same task hides the overlay instead of showing it
            // again.
            owner.offerInfo = null;
            if (owner.autoHide)
            {
                // Seconds turned into milliseconds: the default 180 gives 180000 ms.
                owner.handler.postDelayed(owner.showTask, owner.displayDuration * 1000);
            }
        }
    }
}
