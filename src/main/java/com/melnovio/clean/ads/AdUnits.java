/*
 * Maps ad placement names to integer codes and builds Google Mobile Ads banner views whose size is
 * chosen by a size code. RemoteConfig walks PLACEMENT_KEYS when it reads placements and turns each
 * name into a code from 10000 to 10010 with getPlacementCode. CONFIG_URLS supplies the remote
 * config fetch. createAdView scales its sizes with the screen width, while createNativeAdView uses
 * fixed sizes for the same size groups.
 */
package com.melnovio.clean.ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melnovio.clean.utils.DensityUtils;
import com.evlavio.widget.device.DisplayUtils;

/**
 * 广告配置相关常量
 */
public class AdUnits {

    /**
     * RemoteConfig.loadAdConfig reads the "places" object in this order, and every key here has a
     * case in getPlacementCode. The codes don't follow array order: "splash" is 10005, while
     * "list", which comes earlier here, is 10006.
     */
    public static final String[] PLACEMENT_KEYS = new String[]{
            "sl",
            "sln",
            "finish",
            "pop",
            "desktop",
            "list",
            "os",
            "splash",
            "al",
            "pwc",
            "ossh"
    };

    /**
     * 广告类型
     */
    public static final int AD_TYPE_2 = 2;
    public static final int AD_TYPE_3 = 3;
    public static final int AD_TYPE_4 = 4;
    public static final int AD_TYPE_5 = 5;
    public static final int AD_TYPE_6 = 6;
    public static final int AD_TYPE_7 = 7;
    public static final int AD_TYPE_8 = 8;
    public static final int AD_TYPE_9 = 9;
    public static final int AD_TYPE_10 = 10;

    /**
     * 广告尺寸
     */
    public static final int AD_SIZE_20000 = 20000;
    public static final int AD_SIZE_20001 = 20001;
    public static final int AD_SIZE_20002 = 20002;
    public static final int AD_SIZE_20003 = 20003;
    public static final int AD_SIZE_20004 = 20004;
    public static final int AD_SIZE_20005 = 20005;
    public static final int AD_SIZE_20006 = 20006;
    public static final int AD_SIZE_20007 = 20007;
    public static final int AD_SIZE_20008 = 20008;
    public static final int AD_SIZE_20009 = 20009;

    public static final int AD_SIZE_20010 = 20010;

    public static final int AD_SIZE_20011 = 20011;
    public static final int AD_SIZE_20012 = 20012;

    public static final int AD_SIZE_20013 = 20013;

    public static final int AD_SIZE_20014 = 20014;

    public static final int AD_SIZE_20015 = 20015;

    /**
     * 广告位代号常量
     */

    public static final int PLACEMENT_SL = 10000;

    public static final int PLACEMENT_SLN = 10001;

    public static final int PLACEMENT_FINISH = 10002;

    public static final int PLACEMENT_POP = 10003;

    public static final int PLACEMENT_DESKTOP = 10004;

    public static final int PLACEMENT_SPLASH = 10005;

    public static final int PLACEMENT_LIST = 10006;

    public static final int PLACEMENT_OS = 10007;

    public static final int PLACEMENT_AL = 10008;

    public static final int PLACEMENT_PWC = 10009;

    public static final int PLACEMENT_OSSH = 10010;

    /**
     * fetchRemoteConfigAsync tries these in shuffled order and stops at the first that returns a
     * non-empty body. It shuffles through Arrays.asList, which is backed by this array, so this
     * shared array is reordered in place.
     */
    public static final String CONFIG_URLS[] = {
            "https://config.example/app/config.ini",
            "https://config.example/app/config2.ini",
            "https://config.example/app/config3.ini",
            "https://mirror.example/config"

    };

    /**
     * 返回广告位代号
     */
    public static int getPlacementCode(String key) {
        // Matching is exact and case-sensitive, so "SL", an unknown name or null all fall through
        // to 0, which loadAdConfig skips as no placement.
        if ("sl".equals(key)) {
            return PLACEMENT_SL;
        } else if ("sln".equals(key)) {
            return PLACEMENT_SLN;
        } else if ("finish".equals(key)) {
            return PLACEMENT_FINISH;
        } else if ("pop".equals(key)) {
            return PLACEMENT_POP;
        } else if ("desktop".equals(key)) {
            return PLACEMENT_DESKTOP;
        } else if ("list".equals(key)) {
            return PLACEMENT_LIST;
        } else if ("os".equals(key)) {
            return PLACEMENT_OS;
        } else if ("splash".equals(key)) {
            return PLACEMENT_SPLASH;
        } else if ("al".equals(key)) {
            return PLACEMENT_AL;
        } else if ("pwc".equals(key)) {
            return PLACEMENT_PWC;
        } else if ("ossh".equals(key)) {
            return PLACEMENT_OSSH;
        }
        return 0;
    }


    /**
     * Every size is derived from w. With w = 360: 20000, 20004 to 20007 and 20011 give 360x480;
     * 20008, 20002 and 20003 give 360x420; 20001, 20012 and 20014 give 300x180; 20013 gives
     * 280x180; 20009, 20015 and any other code, 20010 included, give 338x180.
     */
    public static AdView createAdView(Context context, String adId, int adSize) {

        AdView adView = new AdView(context);
        adView.setAdUnitId(adId);

        // w is the screen width passed through DensityUtils.scaleValue, so the ad size follows the
        // device width.
        int w = DensityUtils.scaleValue(context, DisplayUtils.getScreenWidth(context));
        if (adSize == AD_SIZE_20000
                || adSize == AD_SIZE_20004
                || adSize == AD_SIZE_20005
                || adSize == AD_SIZE_20006
                || adSize == AD_SIZE_20007
                || adSize == AD_SIZE_20011
        ) {
            // Multiplying before dividing truncates only once: 360 * 4 / 3 = 480, and w = 361
            // gives 481.
            adView.setAdSize(new AdSize(w, w * 4 / 3));
        } else if (adSize == AD_SIZE_20009) {
            adView.setAdSize(new AdSize(w - 22, w / 2));
        } else if (adSize == AD_SIZE_20008
                || adSize == AD_SIZE_20002
                || adSize == AD_SIZE_20003
        ) {
            adView.setAdSize(new AdSize(w, w * 7 / 6));
        } else if(adSize == AD_SIZE_20001){
            adView.setAdSize(new AdSize(w - 60, w / 2));
        }
        else if(adSize == AD_SIZE_20012){
            adView.setAdSize(new AdSize(w - 60, w / 2));
        }
        else if(adSize == AD_SIZE_20013){
            adView.setAdSize(new AdSize(w - 80, w / 2));
        }
        else if(adSize == AD_SIZE_20014){
            adView.setAdSize(new AdSize(w - 60, w / 2));
        }
        else if(adSize == AD_SIZE_20015){
            adView.setAdSize(new AdSize(w - 22, w / 2));
        }
        else {
            adView.setAdSize(new AdSize(w - 22, w / 2));
        }

        return adView;
    }

    /**
     * Uses the same size groups as createAdView, but with fixed sizes that ignore screen width.
     * 20009 and 20015 get 320x250, and 20001, 20012 to 20014 and any other code get 280x250. Here
     * the default matches 20001's size, not 20009's as in createAdView.
     */
    public static NativeExpressAdView createNativeAdView(Context context, String adId, int adSize) {

        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdUnitId(adId);

        DensityUtils.scaleValue(context, DisplayUtils.getScreenWidth(context));
        if (adSize == AD_SIZE_20000
                || adSize == AD_SIZE_20004
                || adSize == AD_SIZE_20005
                || adSize == AD_SIZE_20006
                || adSize == AD_SIZE_20007
                || adSize == AD_SIZE_20011
        ) {
            adView.setAdSize(new AdSize(360, 480));
        } else if (adSize == AD_SIZE_20009) {
            adView.setAdSize(new AdSize(320, 250));
        } else if (adSize == AD_SIZE_20008
                || adSize == AD_SIZE_20002
                || adSize == AD_SIZE_20003
        ) {
            adView.setAdSize(new AdSize(360, 420));
        } else if(adSize == AD_SIZE_20001){
            adView.setAdSize(new AdSize(280, 250));
        }
        else if(adSize == AD_SIZE_20012){
            adView.setAdSize(new AdSize(280, 250));
        }
        else if(adSize == AD_SIZE_20013){
            adView.setAdSize(new AdSize(280, 250));
        }
        else if(adSize == AD_SIZE_20014){
            adView.setAdSize(new AdSize(280, 250));
        }
        else if(adSize == AD_SIZE_20015){
            adView.setAdSize(new AdSize(320, 250));
        }
        else {
            adView.setAdSize(new AdSize(280, 250));
        }

        return adView;
    }
}
