/*
 * Keeps one floating ad window on the screen. show stores the offer and posts showTask on the main
 * looper; that task adds the overlay. With autoHide the task posts itself again after
 * displayDuration seconds, and that later run dismisses the view. The view, window manager and
 * window params are static, so all instances share one overlay. A dismiss on any instance removes
 * it.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;

import plugin.AdRequest;

public final class FloatingAdManager
    implements AdCallback
{
    Context context = null;
    long displayDuration = 180L;
    /**
     * True while no overlay is shown; setHidden returns it.
     */
    boolean dismissed = true;
    AdViewFactory viewFactory = null;
    String packageName = "";
    static AdBaseView bannerView = null;
    MvOfferInfo offerInfo = null;
    int offerId = 0;
    boolean allowClick = true;
    boolean autoHide = true;
    /**
     * Serialises show calls only; the other methods do not take it.
     */
    private static Object lock = new Object();
    static WindowManager windowManager = null;
    static WindowManager.LayoutParams windowParams = null;
    private AdRequest adRequest = null;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable showTask = new ShowAdRunnable(this);

    public FloatingAdManager()
    {
    }

    /**
     * Registers as the factory's callback, so the factory's dismiss and click listeners end in
     * onAdClosed and onAdClicked here.
     */
    public FloatingAdManager(Context context, AdViewFactory viewFactory)
    {
        this.context = context;
        this.viewFactory = viewFactory;
        viewFactory.setCallback(this);
    }

    @Override
    public final void updateLayout()
    {
        // Needs an overlay already added by showTask, since windowManager is only set there.
        windowManager.updateViewLayout(bannerView, windowParams);
    }

    public final void setDisplayDuration(long displaySeconds)
    {
        displayDuration = displaySeconds;
    }

    public final void show(MvOfferInfo offer, boolean autoHide, boolean allowClick)
    {
        synchronized (lock)
        {
            // Removes the current overlay before queuing the new offer.
            dismiss();
            adRequest = null;
            offerInfo = offer;
            offerId = offer.getOfferId();
            this.allowClick = allowClick;
            this.autoHide = autoHide;
            packageName = offer.getPackageName();
            // A run still queued from an earlier show would dismiss this offer's view.
            handler.removeCallbacks(showTask);
            handler.postDelayed(showTask, 0);
        }
    }

    /**
     * Only changes visibility. The return value is dismissed, not the hidden flag passed in.
     */
    public final boolean setHidden(boolean hidden)
    {
        if (bannerView != null)
        {
            bannerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        return dismissed;
    }

    @Override
    public final void onAdClicked()
    {
        // The click is reported first, then the overlay is removed.
        AdsManagerInterface.getAdsManagerInterface(context).adsClickNotification(offerId, packageName);
        dismiss();
    }

    @Override
    public final void onAdClosed()
    {
        dismiss();
    }

    public final void dismiss()
    {
        // Removal errors, such as a view not attached, are printed and ignored; the state is reset
        // anyway.
        if ((windowManager != null) && (bannerView != null))
        {
            try
            {
                windowManager.removeView(bannerView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        dismissed = true;
        bannerView = null;
    }
}
