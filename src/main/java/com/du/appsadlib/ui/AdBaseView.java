/*
 * Base for ad views. Subclasses create iconView, titleView and descriptionView, either in
 * buildLayout or when they bind, and bindOffer then copies the offer into whichever of those views
 * exist. Views left null are skipped, so a card with no description view still binds.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import plugin.ImageLoader;

/**
 * An ad view for one offer. Subclasses create the views they show; bindOffer fills those that
 * exist.
 */
public abstract class AdBaseView
    extends FrameLayout
{
    ImageView iconView = null;
    TextView titleView = null;
    TextView descriptionView = null;
    /**
     * Starts as an empty string rather than null; bindOffer replaces it with the offer's package
     * name.
     */
    String packageName = "";

    public AdBaseView(Context context)
    {
        super(context);
    }

    /**
     * Creates the views of a banner-shaped ad; a card builds its own in bind.
     */
    public void buildLayout(AdStatsView stats, int iconWidth)
    {
    }

    /**
     * Must run after the subclass has created its views, or the text and icon are silently
     * dropped. A null icon makes ImageLoader.showIcon show the host app's own icon.
     */
    final void bindOffer(String packageName, String title, String description, Bitmap icon)
    {
        this.packageName = packageName;
        if (titleView != null)
        {
            titleView.setText(title);
        }
        if (descriptionView != null)
        {
            descriptionView.setText(description);
        }
        if (iconView != null)
        {
            ImageLoader.showIcon(getContext(), iconView, icon);
        }
    }
}
