/*
 * Overlays a light-streak image on a container and sweeps it sideways, then hides it. The image is
 * w by h dp and starts 40 dp left of the container's left edge. It makes four 500 ms passes in
 * total: the first after 1500 ms, then three repeats.
 */
package com.melnovio.clean.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnovio.clean.utils.DensityUtils;
import com.dravotor.xianxia.R;

public class LightSweepAnimator {
    public static void addLightSweep(final Context context, ViewGroup container, final int w, final int h) {
        int ww = DensityUtils.dpToPx(context, w);
        int hh = DensityUtils.dpToPx(context, h);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ww, hh);
        params.width = ww;
        params.height = hh;
        params.leftMargin = -DensityUtils.dpToPx(context, 40.0F);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        final ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.ad_light);
        container.addView(img, params);

        // Mixes pixels with a fixed 120. With ww = 300 px and 40 dp = 120 px, distance is 300 and
        // the image moves from -270 to 270 px. ww * -1 / 2 truncates toward zero, so ww = 301
        // gives -150.
        float distance = ww - 120 + DensityUtils.dpToPx(context, 40.0F);
        final TranslateAnimation translateAnimation = new TranslateAnimation(ww * -1 / 2 - 120, ww * -1 / 2 + (120 + distance), 0, 0);
        translateAnimation.setStartOffset(1500);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(3);
        img.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only hides the image; it stays a child of the container.
                img.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // From the first repeat on, each pass waits 2500 ms instead of 1500 ms.
                translateAnimation.setStartOffset(2500);
            }
        });
    }
}
