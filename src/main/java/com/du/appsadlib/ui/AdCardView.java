/*
 * A card builds its content only in bind. An AdIconLayout fills the card, and its icon and title
 * views become the base class's views.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Small movable card with the offer's icon and title.
 */
final class AdCardView
    extends AdBaseView
{
    AdCardView(Context context)
    {
        super(context);
    }

    /**
     * @param listener the card's click listener; null leaves it without one
     */
    final void bind(Context context, String packageName, Bitmap icon, String title, OnClickListener listener)
    {
        // Each call adds another layout on top of any that earlier calls added.
        AdIconLayout layout = new AdIconLayout(this, context, packageName, icon, title);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Kept in the base class's fields so that bindOffer can fill them later.
        iconView = layout.getIconView();
        titleView = layout.getTitleView();
        setOnClickListener(listener);
    }
}
