/*
 * A background view for AdIconLayout; its only work is setting one fixed colour.
 */
package com.du.appsadlib.ui;

import android.content.Context;
import android.view.View;

/**
 * Placeholder art behind a card's icon and title: a light grey square, under the black title.
 */
final class AdBackgroundView
    extends View
{
    AdBackgroundView(AdIconLayout layout, Context context)
    {
        super(context);
        // Alpha 0xff, so the view is fully opaque.
        setBackgroundColor(0xffeeeeee);
    }
}
