/*
 * An immutable value that keeps exactly what was passed to its constructor. Nothing is checked, so
 * null strings and scores outside 0 to 100 reach whoever reads them.
 */
package com.mobovee.ads;

/**
 * One ad offer: an app to promote.
 */
public class MvOfferInfo
{
    private final int offerId;
    private final String packageName;
    private final String appName;
    private final String appDescription;
    /**
     * Read by ImageLoader.loadBitmap. A path to a missing file makes the host app's icon appear
     * instead.
     */
    private final String appIconPath;
    private final String appDownloadPath;
    /**
     * A score of 80 is shown as a rating of 4.0 by the banner.
     */
    private final int score;
    /**
     * Shown as it is by AdStatsView, with no rounding or digit grouping.
     */
    private final int downloadTimes;

    /**
     * @param appIconPath     a local image file
     * @param appDownloadPath where the app is fetched from
     * @param score           0 to 100; divided by 20 it gives the rating out of five
     */
    public MvOfferInfo(int offerId, String packageName, String appName, String appDescription,
                       String appIconPath, String appDownloadPath, int score, int downloadTimes)
    {
        this.offerId = offerId;
        this.packageName = packageName;
        this.appName = appName;
        this.appDescription = appDescription;
        this.appIconPath = appIconPath;
        this.appDownloadPath = appDownloadPath;
        this.score = score;
        this.downloadTimes = downloadTimes;
    }

    public int getOfferId()
    {
        return offerId;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getAppDescription()
    {
        return appDescription;
    }

    public String getAppIconPath()
    {
        return appIconPath;
    }

    public String getAppDownloadPath()
    {
        return appDownloadPath;
    }

    public int getScore()
    {
        return score;
    }

    public int getDownloadTimes()
    {
        return downloadTimes;
    }
}
