/*
 * Activity that hosts an ad handler chosen from intent extras. startScreen puts the offer into an
 * intent, starts this activity in a new task and reports a show. onCreate runs AdsInstaller for
 * proxy_type 2000 and dispatch for any other value. dispatch picks a handler by suit type first,
 * then by ad type, and finishes when none matches. Back keys go to the handler first.
 * putOfferExtras and getOfferExtras must use the same keys.
 */
package com.du.appsadlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.mobovee.ads.MvOfferInfo;
import com.mobovee.appsalib.adsinterface.AdsManagerInterface;
import com.mobovee.utils.LogUtils;

import plugin.AdDialogHandler;
import plugin.AdOverlayHandler;
import plugin.AdProxyHandler;
import ads.plugin.AdsConfig;
import plugin.AdsInstaller;
import ads.plugin.WebAdPopup;

/**
 * 代理Activity
 *
 */
public class ProxyActivity
    extends Activity
{
    /**
     * Set by dispatch; stays null before that or when no handler matched, so onKeyDown falls back
     * to the default.
     */
    private AdProxyHandler proxy = null;

    public static void startScreen(Context context, MvOfferInfo offer, int type, int suitType, boolean openOutside)
    {
        // A null offer or context launches nothing and reports nothing.
        if ((offer == null) || (context == null))
        {
            return;
        }
        try
        {
            Intent intent = new Intent(context, ProxyActivity.class);
            // NEW_TASK lets a context that is not an Activity start this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("proxy_type", 1000);
            putOfferExtras(offer, intent, type);
            intent.putExtra("adsuitype", suitType);
            intent.putExtra("insidead", openOutside);
            context.startActivity(intent);
            // The show is reported only if startActivity returned without throwing; a failure is
            // logged and not reported.
            AdsManagerInterface.getAdsManagerInterface(context).adsShowNotification(offer.getOfferId(), offer.getPackageName());

            LogUtils.info("ApsProxyActivity", "startScreen, type:" + type);
        }
        catch (Exception e)
        {
            LogUtils.info("ApsProxyActivity", "startScreen, type:" + type + "|error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void dispatch(Intent intent)
    {
        try
        {
            AdProxyHandler proxy = null;

            int type = intent.getIntExtra("adstype", 0);
            int suitType = intent.getIntExtra("adsuitype", 0);
            // A known suit type decides alone: 10002 overlay, 10003 dialog(true), 10004
            // dialog(false); other values fall through to the ad type.
            switch (suitType) {
                case 10002:
                    proxy = new AdOverlayHandler();
                    break;
                case 10003:
                    proxy = new AdDialogHandler(true);
                    break;
                case 10004:
                    proxy = new AdDialogHandler(false);
                    break;
            }

            if (proxy == null) {
                // Unknown ad types leave proxy null, and the activity finishes below.
                switch (type)
                {
                    case 1001:
                    case 1007:
                    case 1008:
                    case 1013:
                    {
                        proxy = new AdOverlayHandler();
                        break;
                    }
                    case 1002:
                    case 1009:
                    {
                        proxy = new AdDialogHandler(true);
                        break;
                    }
                    case 1003:
                    case 1011:
                    {
                        proxy = new AdDialogHandler(false);
                        break;
                    }
                    case 9001:
                    {
                        proxy = new WebAdPopup();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }

            this.proxy = proxy;

            if (proxy == null)
            {
                finish();
            }
            else
            {
                proxy.onCreateActivity(this, intent);
                if (proxy.hasTimeout()) {
                    // Handlers with a timeout get FinishRunnable posted after
                    // AdsConfig.config.delaySeconds times 1000 ms.
                    new Handler().postDelayed(new FinishRunnable(this), AdsConfig.config.delaySeconds * 1000L);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while choosing or starting a handler closes the activity.
            e.printStackTrace();
            finish();
        }
    }

    public static void putOfferExtras(MvOfferInfo offer, Intent intent, int type)
    {
        // Keys must match those read in getOfferExtras.
        intent.putExtra("adstype", type);
        intent.putExtra("packagename", offer.getPackageName());
        intent.putExtra("packageicon", offer.getAppIconPath());
        intent.putExtra("apppath", offer.getAppDownloadPath());
        intent.putExtra("appname", offer.getAppName());
        intent.putExtra("packagedesc", offer.getAppDescription());
        intent.putExtra("ratingscore", offer.getScore());
        intent.putExtra("downloadtimes", offer.getDownloadTimes());
        intent.putExtra("appofferid", offer.getOfferId());
    }

    /**
     * The offer that putOfferExtras wrote into the intent.
     */
    public static MvOfferInfo getOfferExtras(Intent intent)
    {
        // Missing int extras read as 0 and missing strings as null.
        return new MvOfferInfo(intent.getIntExtra("appofferid", 0), intent.getStringExtra("packagename"),
                intent.getStringExtra("appname"), intent.getStringExtra("packagedesc"),
                intent.getStringExtra("packageicon"), intent.getStringExtra("apppath"),
                intent.getIntExtra("ratingscore", 0), intent.getIntExtra("downloadtimes", 0));
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // With no intent nothing is dispatched, and the activity is not finished here.
        if (intent != null)
        {
            // A missing proxy_type counts as 1000; unknown values also go to dispatch.
            switch (intent.getIntExtra("proxy_type", 1000))
            {
                case 1000:
                {
                    dispatch(intent);
                    break;
                }
                case 2000:
                {
                    new AdsInstaller(this, intent).start();
                    break;
                }
                default:
                {
                    dispatch(intent);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The handler sees the key first; if it returns true, the event is consumed.
        if ((proxy != null) && (proxy.onKeyBack(keyCode)))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
