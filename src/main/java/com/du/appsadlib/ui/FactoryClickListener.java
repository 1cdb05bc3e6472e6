package com.du.appsadlib.ui;

import android.view.View;

/**
 * Passes a click on any view it is set on to the factory's callback as onAdClicked, whichever view
 * was clicked.
 */
final class FactoryClickListener implements View.OnClickListener
{
    final AdViewFactory factory;

    FactoryClickListener(AdViewFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public final void onClick(View v)
    {
        factory.callback.onAdClicked();
    }
}
