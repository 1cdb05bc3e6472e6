/*
 * Builds a finished banner from an offer: it lays the banner out, wires the close and click
 * listeners, then fills in the stats, text and icon.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.view.View;

import com.mobovee.ads.MvOfferInfo;

import plugin.ImageLoader;

public final class BannerBuilder
{
    /**
     * A banner for the offer, laid out with the given height and showing its rating and downloads.
     */
    public static BannerAdView build(Context context, MvOfferInfo offer, View.OnClickListener closeListener, View.OnClickListener clickListener, int height)
    {
        BannerAdView banner = new BannerAdView(context);
        AdStatsView stats = new AdStatsView(context);
        // Has to run before bindOffer, so that the title, description and icon views exist to be
        // filled.
        banner.buildLayout(stats, height);
        banner.setClickListeners(closeListener, clickListener);
        banner.offerId = offer.getOfferId();
        // The score divided by 20 gives the rating, as in BannerAdView.getOfferResult.
        stats.setRating(offer.getScore() / 20.0f);
        stats.setDownloads(offer.getDownloadTimes());
        // The icon is decoded from a local file. If the file is missing, the result is null and
        // the host app's icon is shown instead.
        banner.bindOffer(offer.getPackageName(), offer.getAppName(), offer.getAppDescription(), ImageLoader.loadBitmap(offer.getAppIconPath()));
        return banner;
    }
}
