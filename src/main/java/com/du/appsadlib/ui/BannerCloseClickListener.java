/*
 * Handles the close button of an auto-mode banner: hides and removes the banner, then reports a
 * close with its offer id and package name.
 */
package com.du.appsadlib.ui;

import android.view.View;
import android.view.ViewGroup;

import com.mobovee.appsalib.adsinterface.AdsManagerInterface;

final class BannerCloseClickListener implements View.OnClickListener
{
    final BannerAdView bannerView;

    BannerCloseClickListener(BannerAdView bannerView)
    {
        this.bannerView = bannerView;
    }

    @Override
    public final void onClick(View v)
    {
        // Hiding first makes the banner vanish even when its parent is not a ViewGroup and removal
        // is skipped.
        this.bannerView.setVisibility(View.GONE);
        if (this.bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.bannerView.getParent()).removeView(this.bannerView);
        }
        AdsManagerInterface.getAdsManagerInterface(this.bannerView.getContext()).adsCloseNotification(this.bannerView.offerId, this.bannerView.packageName);
    }
}
