/*
 * Builds an ACTION_VIEW intent that opens a URL in a web browser, preferring a browser from a
 * fixed package list. buildBrowserIntent asks the PackageManager which activities handle a bare
 * http link and picks the first whose package is in BROWSER_PACKAGES. It falls back to the first
 * handler found, and to an implicit intent when there are none. openUrl starts whatever intent
 * that produces.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class BrowserUtils {

    /**
     * Returns null for a null or empty url. Every non-null result carries FLAG_ACTIVITY_NEW_TASK,
     * so it can be started from a non-activity context.
     */
    public static Intent buildBrowserIntent(Context context, String url) {
        Intent intent = null;
        //using intent builder to get browsers
        if (!TextUtils.isEmpty(url)) {
            Intent tempIntent = new Intent(Intent.ACTION_VIEW);
            tempIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            tempIntent.addCategory(Intent.CATEGORY_DEFAULT);

            Uri content_url = Uri.parse("http://");
            tempIntent.setDataAndType(content_url, null);
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> list = packageManager.queryIntentActivities(tempIntent, PackageManager.GET_INTENT_FILTERS);
            // Handlers are checked in the order the PackageManager returns them, so when several
            // listed browsers are installed the first one returned wins. The explicit class name
            // then bypasses the chooser.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    final ResolveInfo resolveInfo = list.get(i);
                    final ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // search non-resolver, to get the real default browser
                    String packageName = activityInfo.packageName;
                    if (isBrowserPackage(packageName)) {
                        final String className = activityInfo.name;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // this will start new window
                        intent.setClassName(packageName, className);
                        return intent;
                    }
                }

                // no real browser packages.
                final ActivityInfo activityInfo = list.get(0).activityInfo;
                String packageName = activityInfo.packageName;
                final String className = activityInfo.name;

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // this will start new window
                intent.setClassName(packageName, className);

            } else {
                // Nothing matched the probe, so the intent is left implicit and the system
                // resolves it when it is started.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // this will start new window
            }

        }
        return intent;
    }

    /**
     * Exact, case-sensitive comparison against BROWSER_PACKAGES; pn must not be null.
     */
    public static boolean isBrowserPackage(String pn) {
        boolean isBrowserPackage = false;
        for (int i = 0; i < BROWSER_PACKAGES.length; i++) {
            if (pn.equals(BROWSER_PACKAGES[i])) {
                isBrowserPackage = true;
                break;
            }
        }
        return isBrowserPackage;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = buildBrowserIntent(context, url);
        context.startActivity(intent);
    }

    /**
     * Package names accepted as real browsers. A match anywhere in the array is enough; the
     * position in this array does not affect which installed browser is chosen.
     */
    public static String[] BROWSER_PACKAGES = {
            "com.android.browser",
            "com.oupeng.browser",
            "com.qihoo.browser",
            "com.qihoo.androidbrowser",
            "com.tencent.mtt",
            "cn.miren.browser",
            "com.UCMobile",
            "com.UCMobile.intl",
            "com.uc.browser",
            "com.android.chrome",
            "com.apc.browser",
            "com.baidu.browser.apps",
            "com.browser2345",
            "com.cplatform.android.cmsurfclient",
            "com.dolphin.browser.xf",
            "com.feisuweb.browser",
            "com.huohoubrowser",
            "com.ijinshan.browser",
            "com.ijinshan.browser_fast",
            "com.iuumobile.browser",
            "com.layar",
            "com.mx.browser",
            "com.mx.browser.free.mx200000006760",
            "com.ninesky.browsercn",
            "com.opera.browser.beta",
            "com.oupeng.mini.android",
            "com.opera.mini.android",
            "com.skyfire.browser",
            "com.solo.browser",
            "com.tiantianmini.android.browser",
            "com.wuzhoubrowser",
            "com.yuedong.browser",
            "mixiaba.com.Browser",
            "org.mozilla.firefox",
            "sogou.mobile.explorer",
            "com.roboo.explorer",
            "com.baidu.browser.apps",
    };

}
