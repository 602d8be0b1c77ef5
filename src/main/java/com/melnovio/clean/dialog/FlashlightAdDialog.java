/*
 * A centered, content-sized dialog with a title, a message, a close icon and a set of ad views
 * whose references bindViews keeps. A tap on the close icon stores the view and dismisses with the
 * middle animations. After the exit animation, onDismissed calls the OnCloseListener if one is
 * set. A private method also builds a light sweep that slides lightImage across the ad image.
 */
package com.melnovio.clean.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.clean.view.AdjustImageView2;
import com.dravotor.xianxia.R;

public class FlashlightAdDialog extends BaseDialog implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView adTitle;
    private TextView adContent;
    private ImageView lightImage;
    private RelativeLayout adChoicesContainer;
    private RelativeLayout admobContainer;
    private RelativeLayout nativeContainer;
    private AdjustImageView2 adImage;
    private TextView clickText;
    private View adContainer;

    private View clickedView;

    /**
     * Optional; when it is null, closing calls nothing.
     */
    private OnCloseListener closeListener;

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public FlashlightAdDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar,
                Gravity.CENTER,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1, false, R.color.translucent);

        // Switches to a transparent status bar with a root that does not fit system windows, so
        // the backdrop also covers the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
            View view = findViewById(R.id.root_layout);
            if (null != view) {
                view.setFitsSystemWindows(false);
            }
        }
    }

    private void setupWindow() {
        // The same LayoutParams object is then given to lightImage, so the height set below
        // applies to both views.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();

        int width = adImage.getWidth1();
        int height = adImage.getHeight1();
        params.height = height;
        lightImage.setLayoutParams(params);

        // The integer part is computed before the float conversion. For example, a width of 600
        // gives start -300 - 120 = -420 and end 120 + 600 - 120 - 300 = 300, so the light travels
        // 720 px from left to right.
        float start = width * -1 / 2 - 120;
        float end = 120 + width - 120 + width * -1 / 2;
        final TranslateAnimation animation = new TranslateAnimation(start, end, 0, 0);
        // The first pass waits 250 ms and lasts 500 ms, and a repeat count of 3 gives four passes
        // in all.
        animation.setStartOffset(250);
        animation.setDuration(500);
        animation.setRepeatCount(3);
        lightImage.setVisibility(View.VISIBLE);
        lightImage.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The light is hidden once all passes have ended.
                lightImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Raising the offset here makes each later pass wait 2500 ms before moving.
                animation.setStartOffset(2500);
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Overrides Dialog.setTitle so the text goes to the layout's title view instead of the window
     * title.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setMessageSpannable(SpannableString text) {
        messageView.setText(text);
    }

    public void setMessageRes(int res) {
        messageView.setText(res);
    }

    @Override
    protected View createView() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_flashlight_ad, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_name);
        messageView = (TextView) contentView.findViewById(R.id.tv_message);

        ImageView closeView = (ImageView) contentView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        // Runs inside createView, which BaseDialog calls from its constructor, so these fields are
        // set by the time the constructor returns.
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View contentView) {
        adContainer = contentView.findViewById(R.id.ll_ad);
        adImage = (AdjustImageView2) contentView.findViewById(R.id.iv_image);
        lightImage = (ImageView) contentView.findViewById(R.id.iv_ad_light);

        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        adTitle = (TextView) contentView.findViewById(R.id.tv_title);
        adContent = (TextView) contentView.findViewById(R.id.tv_content);
        clickText = (TextView) contentView.findViewById(R.id.tv_click);
        adChoicesContainer = (RelativeLayout) contentView.findViewById(R.id.rl_facebook_adchoicesview);

        admobContainer = (RelativeLayout) contentView.findViewById(R.id.admob_container);

        nativeContainer = (RelativeLayout) contentView.findViewById(R.id.native_container);
    }

    @Override
    public void onClick(View view) {
        clickedView = view;

        // 点击按钮后消失
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (clickedView != null) {
            // Only the close icon triggers the listener; a dismissal without a tap, such as a
            // backdrop tap, leaves clickedView null.
            if (R.id.iv_close == clickedView.getId()) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
            clickedView = null;
        }

    }

    public interface OnCloseListener {

        void onClose();
    }
}
