/*
 * Shows a full-width overlay panel pinned to the top of the screen that slides down on show and
 * slides back up on hide. show inflates the layout, adds it to the WindowManager as a
 * non-focusable system-alert window, and starts the entry animation on the mask panel after the
 * first layout pass. hide plays the exit animation and removes the window only when that animation
 * ends, clearing the shown flag there. The close control hides the window through getInstance, so
 * show and hide should be called on that shared instance.
 */
package com.melnovio.clean.utils;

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
import android.widget.ListView;

import com.dravotor.xianxia.R;

public class MaskWindow {

    /**
     * Created lazily by getInstance with no locking, so every call must come from one thread.
     */
    private static MaskWindow instance;
    private final String tag = "WindowUtils";
    private WindowManager windowManager;
    private View rootView = null;
    private WindowManager.LayoutParams layoutParams;
    private Context appContext = null;
    private View maskLayout;
    private ListView listView;
    /**
     * Set at the start of show, before the window is added, so a repeated show is ignored. It goes
     * back to false only when addView is refused or when the exit animation ends.
     */
    public Boolean shown = false;
    private boolean enabled = true;

    public MaskWindow() {
        windowManager = null;
    }

    public static MaskWindow getInstance() {
        if (instance == null) {
            instance = new MaskWindow();
        }
        return instance;
    }

    public void show(final Context context) {
        if (shown) {
            Log.i(tag, "return cause already shown");
            return;
        }

        shown = true;
        Log.i(tag, "showPopupWindow");
        // The application context is kept for the window service and for loading animations later
        // on, but the layout is still inflated with the caller's context.
        appContext = context.getApplicationContext(); // 使用全局变量
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // createView also fills maskLayout, which the layout listener below and hide both animate,
        // so it must run before either.
        rootView = createView(context);

        layoutParams = new WindowManager.LayoutParams();

        // TYPE_SYSTEM_ALERT draws above other apps, and FLAG_NOT_FOCUSABLE leaves key input to
        // whatever is underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        try {
            windowManager.addView(rootView, layoutParams);
        } catch (WindowManager.BadTokenException e) {
            // Refused without the overlay permission: nothing is shown, and a later call tries
            // again.
            shown = false;
            return;
        }
        DensityUtils.dpToPx(appContext, 60.0F);
        // The animation waits for the first global layout so the panel has its measured size
        // before in_from_top runs. The listener removes itself, so it fires once per show.
        maskLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16; older releases
                        // have just the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            maskLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            maskLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.in_from_top);
                        maskLayout.startAnimation(animation);
                    }
                });
    }

    public void hide() {
        Log.i(tag, "hide " + shown + ", " + rootView);

        // Does nothing when no window is up. shown stays true until the exit animation finishes.
        if (shown && rootView != null) {
            Log.i(tag, "hidePopupWindow");

            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.out_to_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for out_to_top to end so the slide-out stays visible before
                    // the window goes.
                    windowManager.removeView(rootView);
                    shown = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            maskLayout.startAnimation(animation);
        }
    }

    private View createView(Context context) {
        // A null parent is passed because the inflated view becomes the root of its own window.
        View rootView = LayoutInflater.from(context).inflate(R.layout.window_super_clean_mask, null);
        rootView.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaskWindow.getInstance().hide();
            }
        });
        maskLayout = rootView.findViewById(R.id.ll_mask);
        return rootView;
    }

}
