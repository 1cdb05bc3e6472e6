/*
 * Each run asks the host for offers, then schedules itself again on the banner's handler. The loop
 * goes on until something removes it from that handler.
 */
package com.du.appsadlib.ui;

/**
 * The auto-display banner's refresh: asks the host for offers, then runs again after
 * refreshInterval seconds.
 */
final class RefreshTask implements Runnable
{
    final BannerAdView bannerView;

    RefreshTask(BannerAdView bannerView)
    {
        this.bannerView = bannerView;
    }

    @Override
    public final void run()
    {
        bannerView.internalListener.requestOffers(bannerView.adListener);
        // Multiplying by 1000 turns the interval into the milliseconds postDelayed takes; an
        // interval of 30 becomes a delay of 30000.
        bannerView.handler.postDelayed(this, bannerView.refreshInterval * 1000);
    }
}
