package com.mobovee.ads;

/**
 * Passed to MvAdListener.onError when no offer could be had.
 */
public class AdError
{
}
