/*
 * Base for dialogs that draw their own full-screen root: a backdrop view with a panel above it,
 * placed by the stored gravity and size, that holds the subclass's view from createView. Every
 * constructor stores its arguments and then builds the window, so a subclass's createView runs
 * inside this constructor, before that subclass's field initializers and constructor body. The
 * show and dismiss methods play enter and exit animations, and the real Dialog.dismiss happens
 * only when the exit animation ends, followed by onDismissed. The ready flag gates show and
 * dismiss against each other.
 */
package com.melnovio.clean.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravotor.xianxia.R;

public class BaseDialog extends Dialog {

    private final int mode = 1;
    private final int extraMode = 0;

    /**
     * 0 picks the bottom grow and shrink animations; any other value picks the middle ones.
     */
    private int animationStyle = 0;
    /**
     * When non-zero, this replaces the backdrop color chosen from transparentStatusBar.
     */
    private int backgroundRes = 0;

    protected Context context;
    private boolean transparentStatusBar;

    private View backdrop;
    private LinearLayout panel;


    /**
     * True while the dialog is not shown. show runs only when it is true and sets it false,
     * dismiss runs only when it is false, and the end of the exit animation sets it true again.
     */
    private boolean ready = true;
    /**
     * Whether a tap on the backdrop dismisses the dialog; it defaults to true.
     */
    private boolean cancelOnTouchOutside = true;

    /**
     * These defaults give a full-width, content-height panel at the bottom for constructors that
     * take no gravity or size.
     */
    private int contentGravity = Gravity.BOTTOM;
    private int contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // The window gravity is always bottom; the panel's own position comes from contentGravity
        // inside the full-screen root.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupWindow();
    }

    public BaseDialog(Context context, int themeResId, int gravity, int width, int height, int animationStyle) {
        super(context, themeResId);
        this.context = context;
        this.contentGravity = gravity;
        this.contentWidth = width;
        this.contentHeight = height;
        this.animationStyle = animationStyle;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupWindow();
    }


    /**
     * Used by the centered subclasses, for example with Gravity.CENTER, WRAP_CONTENT,
     * WRAP_CONTENT, style 1, false and R.color.translucent.
     */
    public BaseDialog(Context context, int themeResId, int gravity, int width, int height, int animationStyle, boolean transparentStatusBar, int backgroundRes) {
        super(context, themeResId);
        this.context = context;
        this.contentGravity = gravity;
        this.contentWidth = width;
        this.contentHeight = height;
        this.animationStyle = animationStyle;
        this.transparentStatusBar = transparentStatusBar;
        this.backgroundRes = backgroundRes;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupWindow();
    }


    public BaseDialog(Context context, int themeResId, boolean transparentStatusBar) {
        super(context, themeResId);
        this.context = context;
        this.transparentStatusBar = transparentStatusBar;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupWindow();
    }

    public BaseDialog(Context context, int themeResId, boolean transparentStatusBar, int backgroundRes) {
        super(context, themeResId);
        this.context = context;
        this.transparentStatusBar = transparentStatusBar;
        this.backgroundRes = backgroundRes;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupWindow();
    }

    public BaseDialog(Context context, int themeResId, boolean transparentStatusBar, int backgroundRes, int gravity) {
        super(context, themeResId);
        this.context = context;
        this.transparentStatusBar = transparentStatusBar;
        this.backgroundRes = backgroundRes;
        this.contentGravity = gravity;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupWindow();
    }

    /**
     * These fields are read only while the constructor builds the window. Setting them afterwards
     * does not change the layout or status bar that was already built.
     */
    public void setTransparentStatusBar(boolean transparent) {
        this.transparentStatusBar = transparent;
    }

    public void setContentGravity(int gravity) {
        this.contentGravity = gravity;
    }


    /**
     * Hides the soft keyboard of the calling activity's focused view so it does not stay over the
     * dialog; this step needs the context to be an Activity.
     */
    private void setupWindow() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && context instanceof Activity) {
            View currentFocus = ((Activity) context).getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }

        // Builds the root, including the subclass view from createView, before the status bar
        // step, which looks that root up by id.
        getWindow().setContentView(buildContentView());

        // On Lollipop and later the window draws behind the status bar and colors the bar itself,
        // transparent or translucent according to transparentStatusBar. The root fits system
        // windows so the content stays below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (transparentStatusBar) {
                window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
            } else {
                window.setStatusBarColor(context.getResources().getColor(R.color.translucent));
            }

            View view = findViewById(R.id.root_layout);
            if (null != view) {
                view.setFitsSystemWindows(true);
            }
        }
    }

    private View buildContentView() {
        FrameLayout rootLayout = new FrameLayout(context);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.BOTTOM;
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setId(R.id.root_layout);

        backdrop = new View(context);
        final WindowManager.LayoutParams rootParam = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backdrop.setLayoutParams(rootParam);
        if (transparentStatusBar) {
            backdrop.setBackgroundResource(R.color.transparent);
        } else {
            backdrop.setBackgroundResource(R.color.translucent);
        }

        if (backgroundRes != 0) {
            backdrop.setBackgroundResource(backgroundRes);
        }

        // Both views start invisible and are made visible in show once their enter animations have
        // begun.
        backdrop.setVisibility(View.INVISIBLE);
        // The backdrop fills the root behind the panel, so any tap outside the panel lands here.
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseDialog.this.cancelOnTouchOutside) {
                    BaseDialog.this.dismiss();
                }
            }
        });


        panel = new LinearLayout(context);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        panelParams.gravity = contentGravity;
        panel.setLayoutParams(panelParams);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Passing a null listener still makes the panel clickable, so taps on the panel are
        // consumed and do not fall through to the backdrop behind it.
        panel.setOnClickListener(null);

        panel.setVisibility(View.INVISIBLE);


        // This is the subclass hook; a null result leaves the panel empty.
        View contentView = createView();
        if (null != contentView) {
            panel.addView(contentView);
        }

        // The panel is added last so it is drawn above the backdrop.
        rootLayout.addView(backdrop);
        rootLayout.addView(panel);

        return rootLayout;
    }


    protected View createView() {
        return null;
    }

    @Override
    public void show() {
        // A call while already shown is ignored.
        if (ready) {
            super.show();
            backdrop.startAnimation(AnimationUtils.loadAnimation(context, com.dravotor.xianxia.R.anim.overflow_menu_fade_in));

            Animation panelInAnim = null;
            // For example, subclasses that pass style 1 get grow_from_middle, while constructors
            // without a style keep 0 and get grow_from_bottom.
            if(animationStyle==0) {
                 panelInAnim = AnimationUtils.loadAnimation(context, com.dravotor.xianxia.R.anim.grow_from_bottom);
            }else{
                 panelInAnim = AnimationUtils.loadAnimation(context, com.dravotor.xianxia.R.anim.grow_from_middle);
            }


            // onShown is called when the panel's enter animation ends, not when the window first
            // appears.
            panelInAnim.setAnimationListener(new ShowAnimationListener());
            panel.startAnimation(panelInAnim);
            panel.setVisibility(View.VISIBLE);

            backdrop.setVisibility(View.VISIBLE);
            ready = false;
        }
    }

    @Override
    public void dismiss() {
        // Does nothing unless show has run; ready stays false until the exit animation ends.
        if (ready == false) {
            Animation panelOutAnim = null;
            if(animationStyle==0) {
                panelOutAnim = AnimationUtils.loadAnimation(context, com.dravotor.xianxia.R.anim.shrink_from_bottom);
            }else{
                panelOutAnim = AnimationUtils.loadAnimation(context, com.dravotor.xianxia.R.anim.shrink_from_middle);
            }

            panelOutAnim.setAnimationListener(new DismissAnimationListener());
            panel.startAnimation(panelOutAnim);

            backdrop.startAnimation(AnimationUtils.loadAnimation(context, com.dravotor.xianxia.R.anim.overflow_menu_fade_out));

            // Both views are hidden at once, while the window itself stays until
            // DismissAnimationListener closes it.
            panel.setVisibility(View.INVISIBLE);
            backdrop.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns this so calls can be chained.
     */
    public BaseDialog setCancelOnTouchOutside(boolean canceledOnTouchOutside) {
        this.cancelOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * Hook called after the window has been dismissed and ready has been reset.
     */
    protected void onDismissed() {

    }

    /**
     * Hook called when the panel's enter animation ends.
     */
    protected void onShown() {

    }

    private class ShowAnimationListener implements Animation.AnimationListener {


        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            BaseDialog.this.onShown();
        }
    }

    private class DismissAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Calls Dialog.dismiss directly, bypassing the animated override, then resets ready
            // before running the subclass hook.
            BaseDialog.super.dismiss();
            BaseDialog.this.ready = true;
            BaseDialog.this.onDismissed();
        }
    }
}
