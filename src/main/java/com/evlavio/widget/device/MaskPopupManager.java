/*
 * Shows and hides one overlay window inflated from window_super_clean_mask, sliding its ll_mask
 * child in from the top on show and out again on hide. The shared instance from getInstance keeps
 * the window manager, the root view and ll_mask between the two calls, so show must come before
 * hide. The shown flag makes a repeat show a no-op until hide's exit animation has removed the
 * window. The layout's close button calls hide on the shared instance.
 */
package com.evlavio.widget.device;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melnovio.clean.utils.DensityUtils;
import com.dravotor.xianxia.R;

public class MaskPopupManager {
    private final String logTag = "WindowUtils";
    /**
     * Created on the first getInstance call; the close button routes to this instance, not to any
     * MaskPopupManager built with the public constructor.
     */
    private static MaskPopupManager instance;
    private View popupView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    /**
     * The ll_mask child stored by createView; both animations run on it while the root view stays
     * in the window.
     */
    private View maskView;
    private Context appContext = null;
    private boolean shouldShow;
    /**
     * Set true at the start of show and false only when hide's exit animation ends.
     */
    public Boolean shown = false;

    public MaskPopupManager() {
    }

    public static MaskPopupManager getInstance() {
        if (instance == null) {
            instance = new MaskPopupManager();
        }
        return instance;
    }

    public void show(Context context, boolean shouldShow) {
        this.shouldShow = shouldShow;
        if (shown) {
            Log.i(logTag, "return cause already shown");
            return;
        }
        shown = true;
        Log.i(logTag, "showPopupWindow");
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        popupView = createView(context);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Not focusable, so key events and the input method stay with the window underneath;
        // touches outside the overlay also pass through to it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(popupView, layoutParams);

        DensityUtils.dpToPx(appContext, 60.0F);

        // The enter animation waits for the first layout pass so ll_mask has its size; the
        // listener removes itself at once so later relayouts don't replay it.
        maskView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    maskView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    maskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.in_from_top);
                maskView.startAnimation(animation);
            }
        });
    }

    /**
     * Does nothing unless shown and a view exists; the window stays on screen during out_to_top
     * and is removed only when it ends.
     */
    public void hide() {
        Log.i(logTag, "hide " + shown + ", " + popupView);
        if (shown && popupView != null) {
            Log.i(logTag, "hidePopupWindow");
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.out_to_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    windowManager.removeView(popupView);
                    // Cleared only after removal, so a show during the exit animation returns
                    // early instead of adding a second window.
                    shown = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            maskView.startAnimation(animation);
        }
    }

    /**
     * Inflated with no parent because the view becomes a window root through addView; also stores
     * ll_mask in maskView, which show uses right after this returns.
     */
    private View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.window_super_clean_mask, null);

        view.findViewById(R.id.iv_mask_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaskPopupManager.getInstance().hide();
            }
        });

        TextView tvMaskTips = ((TextView) view.findViewById(R.id.mask_tips));

        maskView = view.findViewById(R.id.ll_mask);

        return view;
    }

}
