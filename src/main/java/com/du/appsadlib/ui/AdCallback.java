/*
 * Implemented by the owner of the floating views. CardTouchListener calls updateLayout after it
 * changes the window position.
 */
package com.du.appsadlib.ui;

/**
 * What AdViewFactory's views tell their owner.
 */
public interface AdCallback
{
    void updateLayout();

    void onAdClicked();

    void onAdClosed();
}
