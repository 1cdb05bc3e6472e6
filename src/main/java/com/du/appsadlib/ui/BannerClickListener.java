/*
 * Handles a tap on an auto-mode banner: removes the banner from its parent, then reports a click
 * with the banner's offerId and packageName.
 */
package com.du.appsadlib.ui;

import android.view.View;
import android.view.ViewGroup;

import com.mobovee.appsalib.adsinterface.AdsManagerInterface;
import com.mobovee.utils.LogUtils;

final class BannerClickListener implements View.OnClickListener
{
    final BannerAdView bannerView;

    BannerClickListener(BannerAdView bannerView)
    {
        this.bannerView = bannerView;
    }

    @Override
    public final void onClick(View v)
    {
        // Removal happens only under a ViewGroup parent; the click is reported even when the
        // banner has no parent.
        if (this.bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.bannerView.getParent()).removeView(this.bannerView);
        }
        LogUtils.debug("ApsAdBannerView", "onClick Banner ->" + this.bannerView.packageName + " OfferId:" + this.bannerView.offerId);
        AdsManagerInterface.getAdsManagerInterface(this.bannerView.getContext()).adsClickNotification(this.bannerView.offerId, this.bannerView.packageName);
    }
}
