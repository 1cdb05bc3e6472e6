/*
 * Shows one offer as a horizontal banner: icon, title, stats row, description, a close button and
 * an ad mark, with a 70 dp strip on the right for the last two. The plain constructor gives a
 * banner that callers fill and wire themselves. The constructor taking an internal listener turns
 * on auto mode, where the banner is its own MvAdListener. In auto mode buildLayout hides the
 * banner, posts refreshTask at once and installs its own close and click listeners. getOfferResult
 * then binds the first offer, shows the banner and reports the show. buildLayout must run before
 * setClickListeners and getOfferResult, which use closeButton and detailView.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobovee.ads.AdError;
import com.mobovee.ads.MvAdListener;
import com.mobovee.ads.MvInternalAdListener;
import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;
import com.mobovee.utils.DisplayUtils;
import com.mobovee.utils.LogUtils;

import plugin.ImageLoader;

import java.util.List;

public final class BannerAdView
    extends AdBaseView
    implements MvAdListener
{
    /**
     * Set only by the constructor that takes an internal listener.
     */
    private boolean autoDisplay = false;
    private long shownAt = 0;
    /**
     * Defaults to 60; the constructor accepts only values above 10, so 10 or less keeps 60.
     */
    long refreshInterval = 60;
    /**
     * Offer id of the offer last bound; the close and click listeners report it.
     */
    int offerId = 0;
    private boolean loading = false;
    private View closeButton = null;
    private AdStatsView detailView = null;
    MvAdListener adListener = null;
    MvInternalAdListener internalListener = null;
    Handler handler = new Handler();
    private Runnable refreshTask = new RefreshTask(this);
    /**
     * Installed only in auto mode, by buildLayout.
     */
    private OnClickListener closeListener = new BannerCloseClickListener(this);
    private OnClickListener clickListener = new BannerClickListener(this);

    public BannerAdView(Context context)
    {
        super(context);
    }

    /**
     * @param internalListener 广告监听器
     */
    public BannerAdView(Context context, long refreshInterval, MvInternalAdListener internalListener)
    {
        super(context);
        autoDisplay = true;
        this.adListener = this;
        shownAt = 0;
        this.internalListener = internalListener;
        if (refreshInterval > 10)
        {
            this.refreshInterval = refreshInterval;
        }
    }

    /**
     * closeButton comes from buildLayout, so that must have run first. A null close listener makes
     * the button INVISIBLE, which keeps its space. The click listener covers the whole banner.
     */
    public final void setClickListeners(OnClickListener closeListener, OnClickListener clickListener)
    {
        if (closeListener != null)
        {
            closeButton.setOnClickListener(closeListener);
            closeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            closeButton.setVisibility(View.INVISIBLE);
        }
        setOnClickListener(clickListener);
    }

    @Override
    public final void buildLayout(AdStatsView stats, int iconWidth)
    {
        // A non-null iconView means the layout already exists; later calls return at once and
        // ignore their arguments, including a new stats view.
        if (iconView != null)
        {
            return;
        }
        // Widths of 10 px or less fall back to 60 dp.
        if (iconWidth <= 10)
        {
            iconWidth = DisplayUtils.dpToPx(getContext(), 60);
        }

        this.detailView = stats;
        final Context context = getContext();
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);

        int btnWidth = DisplayUtils.dpToPx(context, 70);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The right margin keeps the 70 dp strip free for the close button and ad mark.
        contentParams.rightMargin = btnWidth;
        addView(contentView, contentParams);

        setBackgroundColor(0xBB000000);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconView = new ImageView(context);

        int margin = DisplayUtils.dpToPx(context, 5);
        int closeSize = DisplayUtils.dpToPx(context, 20);
        int statsHeight = DisplayUtils.dpToPx(context, 14);
        iconView.setPadding(margin * 2, margin, margin, margin);
        // The icon is square, iconWidth minus two margins on each side; e.g. 60 dp with a 5 dp
        // margin gives 50 by 50 dp, with padding 10/5/5/5.
        iconParams.width = iconWidth - (margin * 2);
        iconParams.height = iconParams.width;
        iconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        contentView.addView(iconView, iconParams);
        iconView.setClickable(false);

        contentView.setClickable(false);
        LinearLayout detailLayout = new LinearLayout(context);
        FrameLayout.LayoutParams detailParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        detailLayout.setPadding(margin, margin / 2, margin, margin / 2);
        contentView.addView(detailLayout, detailParams);

        titleView = new TextView(context);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setClickable(false);
        titleView.setMaxLines(1);
        titleView.setTextSize(14);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(0xffffffff);
        detailLayout.addView(titleView, titleParams);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // Stats row is a fixed 14 dp high.
        detailLayout.addView(stats, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, statsHeight));

        descriptionView = new TextView(context);
        FrameLayout.LayoutParams desParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionView.setPadding(0, margin / 2, 0, 0);
        descriptionView.setMaxLines(1);
        descriptionView.setTextSize(13);
        descriptionView.setTextColor(0xffeeeeee);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        detailLayout.addView(descriptionView, desParams);

        closeButton = new CloseIconView(context);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        closeParams.rightMargin = margin;
        closeParams.topMargin = margin;
        addView(closeButton, closeParams);
        // Hidden until setClickListeners gets a non-null close listener.
        closeButton.setVisibility(View.INVISIBLE);

        // 显示一个广告标志
        AdMarkView admark = new AdMarkView(context);
        int markWidth = DisplayUtils.dpToPx(context, 30);
        FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(markWidth, markWidth);
        markParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Places the 30 dp mark inside the 70 dp strip: 70 - 5 - 30 = 35 dp from the right edge,
        // centred vertically.
        markParams.rightMargin = btnWidth - margin - markWidth;
        addView(admark, markParams);

        if (autoDisplay)
        {
            // Zero delay still runs the task after the current message. The banner stays GONE
            // until getOfferResult makes it visible.
            handler.postDelayed(refreshTask, 0);
            setVisibility(View.GONE);
            setClickListeners(closeListener, clickListener);
        }
    }

    @Override
    public final void onError(AdError error)
    {
    }

    @Override
    public final void getOfferResult(int resultType, List<MvOfferInfo> offerList)
    {
        // Only the first offer is used; a null or empty list changes nothing.
        if ((offerList != null) && (offerList.size() > 0))
        {
            MvOfferInfo offer = offerList.get(0);
            if (offer != null)
            {
                try
                {
                    Bitmap icon = ImageLoader.loadBitmap(offer.getAppIconPath());
                    // Score is divided by 20 for the rating, e.g. 90 becomes 4.5.
                    float rating = offer.getScore() / 20.0f;
                    setVisibility(View.VISIBLE);
                    LogUtils.debug("ApsAdBannerView", "Get OfferResult");
                    loading = false;
                    offerId = offer.getOfferId();
                    detailView.setRating(rating);
                    detailView.setDownloads(offer.getDownloadTimes());
                    bindOffer(offer.getPackageName(), offer.getAppName(), offer.getAppDescription(), icon);
                    // The show is reported after binding. An exception anywhere in this block is
                    // printed and swallowed. If it happens after setVisibility, the banner stays
                    // visible and no show is reported.
                    AdsManagerInterface.getAdsManagerInterface(getContext()).adsShowNotification(offerId, offer.getPackageName());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
