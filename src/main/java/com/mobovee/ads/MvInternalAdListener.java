/*
 * Has a single method, which is called once per refresh with the listener the answer must go to.
 */
package com.mobovee.ads;

/**
 * Handed in by the host of an auto-display BannerAdView, which asks it for offers on every
 * refresh. The host answers through the given listener's getOfferResult.
 */
public interface MvInternalAdListener
{
    void requestOffers(MvAdListener listener);
}
