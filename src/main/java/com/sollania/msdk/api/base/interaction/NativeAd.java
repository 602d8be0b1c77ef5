/*
 * Binds a native ad to its host view so that clicks reach a ClickListener and the ad's container
 * is tracked. bindView checks that a listener is set and that the item is a NativeAd, refills
 * clickParams, gets a listener from ClickResolver and hands it to registerAdView. Registration
 * runs on the main looper. If the parent is an AdParentLayout it is reused; if the parent is any
 * other ViewGroup, a new AdParentLayout takes the ad's place. The wrapper tree then gets the
 * listener, and a weak reference to the wrapper goes to AdViewManager.
 */
package com.sollania.msdk.api.base.interaction;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sollania.msdk.api.base.tracking.AdContainer;
import com.sollania.msdk.api.base.tracking.AdViewManager;
import com.sollania.msdk.api.base.tracking.ClickListener;
import com.sollania.msdk.api.base.tracking.ClickParams;
import com.sollania.msdk.api.base.tracking.ClickResolver;
import com.sollania.msdk.api.base.common.AdLog;
import com.sollania.msdk.api.base.views.AdParentLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NativeAd extends AdItem {

    private String slotId;
    private String placementId;
    private String adKey;
    private int retryCount;
    private int visibleCount;
    /**
     * 注册信息
     */
    Map<String, Integer> clickViews = new HashMap<>();
    /**
     * Registration changes the view hierarchy, so it is posted to the main looper and runs after
     * bindView returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adCode;
    /**
     * One instance per ad, refilled by each bindView.
     */
    private ClickParams clickParams;

    public NativeAd(String adCode) {
        super(adCode);
        this.adCode = adCode;
        this.clickParams = new ClickParams();
    }

    /**
     * 设置事件监听
     */
    private void setClickListeners(View ad, ClickListener clickListener) {
        // Walks the tree depth-first: each AdParentLayout gets the listener and each non-group
        // view is made unclickable, so leaf views do not take the click themselves.
        if (ad instanceof ViewGroup) {
            if (ad instanceof AdParentLayout) {
                ad.setOnClickListener(clickListener);
            }
            int childNum = ((ViewGroup) ad).getChildCount();
            for (int i = 0; i < childNum; i++) {
                setClickListeners(((ViewGroup) ad).getChildAt(i), clickListener);
            }
        } else if (ad instanceof View) {
            ad.setClickable(false);
        }
    }

    /**
     * 注册广告
     */
    private void registerAdView(final AdItem adItem, final View ad, final ClickListener adListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A parent that is both an AdContainer and an AdParentLayout is reused, any other
                // ViewGroup parent leads to wrapping, and otherwise only a message is logged.
                final ViewParent viewParent = ad.getParent();
                // parent layout
                if ((viewParent instanceof AdContainer) && (viewParent instanceof AdParentLayout)) {
                    clickViews.clear();
                    clickViews.put(adCode, ad.getId());
                    AdParentLayout ll = (AdParentLayout) viewParent;
                    // Pass the parameter of this transmission to AdParentLayout
                    ll.setNativeCode(adCode);
                    ll.setAdType(adItem.getAdType());
                    setClickListeners(ll, adListener);
                    // 正常流程，保存数据
                    WeakReference<AdParentLayout> weakReference = new WeakReference<AdParentLayout>(ll);
                    // The weak reference lets the layout be collected once nothing else holds it,
                    // despite this record.
                    AdViewManager.getInstance(ad.getContext()).addAdView(weakReference);
                } else if ((viewParent instanceof ViewGroup)) {
                    // A non-zero id stored for this ad code means it is already registered.
                    if ((clickViews.get(adCode) != null) && (clickViews.get(adCode) != 0)) {
                        AdLog.log("Registration has been completed, can not be repeated registration");
                    } else {
                        clickViews.clear();
                        clickViews.put(adCode, ad.getId());
                        ViewGroup parent = (ViewGroup) viewParent;
                        ViewGroup.LayoutParams lp = ad.getLayoutParams();
                        // Temporary ViewGroup
                        AdParentLayout customFrameLayout = new AdParentLayout(ad.getContext());
                        customFrameLayout.setId(ad.getId());
                        // The wrapper goes in at the ad's index, which shifts the ad one place on.
                        // Removing the ad then leaves the wrapper where the ad was and frees the
                        // ad, which can have only one parent, to join the wrapper. The wrapper
                        // also takes the ad's id and layout params.
                        int index = parent.indexOfChild(ad);
                        // temporary ViewGroup replaced
                        parent.addView(customFrameLayout, index, lp);
                        // remove the original child view
                        parent.removeView(ad);
                        // original subview components, temporary into Customframelayout
                        customFrameLayout.addView(ad, lp);
                        customFrameLayout.setNativeCode(adCode);
                        // Pass the parameter of this transmission to AdParentLayout
                        customFrameLayout.setAdType(adItem.getAdType());
                        setClickListeners(customFrameLayout, adListener);
                        // 正常流程，保存数据
                        WeakReference<AdParentLayout> weakReference = new WeakReference<AdParentLayout>(customFrameLayout);
                        AdViewManager.getInstance(ad.getContext()).addAdView(weakReference);
                    }
                } else {
                    AdLog.log("bad ad view;");
                }
            }
        });
    }


    /**
     * 绑定视图
     */
    @Override
    public void bindView(final AdItem data, final View ad) {
        // Without a listener nothing is bound, and only a message is logged.
        if (getListener() == null) {
            AdLog.log("registerViewForInteraction to be called after registerAdEventListener.");
        } else {
            if (!(data instanceof NativeAd)) {
                AdLog.log("native ad is bad.");
                return;
            }
            final NativeAd nativeAdItem = (NativeAd) data;
            if ((data == null) || (TextUtils.isEmpty("tid"))) {
                AdLog.log("ad is bad.");
                return;
            }
            if (ad == null) {
                AdLog.log("view is bad.");
                return;
            }
            // The passed item's code, priority and type overwrite the shared parameters on every
            // call.
            clickParams.setAdCode(nativeAdItem.adCode);
            clickParams.setPriority(data.getPriority());
            clickParams.setAdType(data.getAdType());
            // This listener is the one setClickListeners later places on the wrapper tree.
            ClickListener clickListener = ClickResolver.getInstance(ad.getContext()).createClickListener(data, this.clickParams);
            registerAdView(data, ad, clickListener);
        }
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdKey() {
        return adKey;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getVisibleCount() {
        return visibleCount;
    }
}
