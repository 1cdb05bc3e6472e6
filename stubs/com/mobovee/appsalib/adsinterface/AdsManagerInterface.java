/*
 * STAND-IN for the ad service behind this library, which is not part of this project. It reports
 * nothing to an ad network: it logs each notification and keeps them in order, so a host or a test
 * can read what the library reported.
 */
package com.mobovee.appsalib.adsinterface;

import android.content.Context;

import com.mobovee.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdsManagerInterface
{
    private static AdsManagerInterface instance = null;

    /**
     * "show", "click" or "close", then the offer id and package name, oldest first.
     */
    public final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized AdsManagerInterface getAdsManagerInterface(Context context)
    {
        if (instance == null)
        {
            instance = new AdsManagerInterface();
        }
        return instance;
    }

    public void adsShowNotification(int offerId, String packageName)
    {
        record("show", offerId, packageName);
    }

    public void adsClickNotification(int offerId, String packageName)
    {
        record("click", offerId, packageName);
    }

    public void adsCloseNotification(int offerId, String packageName)
    {
        record("close", offerId, packageName);
    }

    private void record(String kind, int offerId, String packageName)
    {
        String notification = kind + " " + offerId + " " + packageName;
        LogUtils.info("AdsManagerInterface", notification);
        notifications.add(notification);
    }
}
