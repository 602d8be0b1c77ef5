package com.sollania.msdk.api.base.tracking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sollania.msdk.api.base.common.AdLog;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;

/**
 * Click handler of a bound ad: opens the ad's landing page, then tells the item's AdListener.
 */
public class ClickListener implements View.OnClickListener {

    private final Context context;
    private final AdItem adItem;
    private final ClickParams clickParams;

    ClickListener(Context context, AdItem adItem, ClickParams clickParams) {
        this.context = context;
        this.adItem = adItem;
        this.clickParams = clickParams;
    }

    @Override
    public void onClick(View v) {
        AdLog.log("ad click: " + clickParams);
        String landingUrl = adItem.getLandingUrl();
        if (!TextUtils.isEmpty(landingUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                AdLog.log("can not open landing page: " + landingUrl);
            }
        }
        AdListener listener = adItem.getListener();
        if (listener != null) {
            listener.onAdEvent(adItem);
        }
    }
}
