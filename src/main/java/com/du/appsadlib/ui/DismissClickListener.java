/*
 * Turns a click into callback.onAdClosed() on the factory; callback must already be set.
 */
package com.du.appsadlib.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
    final AdViewFactory factory;

    DismissClickListener(AdViewFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public final void onClick(View v)
    {
        factory.callback.onAdClosed();
    }
}
