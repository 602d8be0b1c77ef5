/*
 * Shows a centered, wrap-content dialog that reports a cleaning result and closes itself on a
 * timer. createView, the base dialog's view hook, inflates the result layout and wires the close
 * icon. It also inflates a separate ad layout and keeps that layout's views in fields. onShown
 * arms a delayed message on dismissHandler that calls dismiss, and onDismissed removes any pending
 * message so it cannot fire after the dialog is closed. The setResultText overloads write into a
 * view that createView looks up, so they need createView to have run first.
 */
package com.notification.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.clean.ads.AdItem;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.dialog.BaseDialog;
import com.melnovio.clean.view.AdjustImageView2;
import com.dravotor.xianxia.R;

public class NotifyCleanAdDialog extends BaseDialog implements View.OnClickListener {

    private AdjustImageView2 adImage;
    private ImageView lightView;
    private ImageView iconView;
    private TextView clickText;
    private TextView titleView;
    private TextView contentView;
    private RelativeLayout adChoicesContainer;
    private RelativeLayout admobContainer;
    private RelativeLayout nativeContainer;
    private View adLayout;
    private TextView resultText;
    private View clickedView;
    private AdItem adConfig;
    private LinearLayout adContainerFirst;
    private LinearLayout adContainerSecond;
    private ImageView closeButton;

    public NotifyCleanAdDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        // On API 21 and up the window is laid out behind a transparent status bar. The
        // translucent-status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added,
        // because setStatusBarColor only takes effect with that flag set and the translucent flag
        // cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));
            // The null check keeps the constructor from failing when root_layout is not found.
            // When it is found, it is told not to pad itself for system windows, so the content
            // can reach under the status bar.
            View decor = findViewById(R.id.root_layout);
            if (null != decor) {
                decor.setFitsSystemWindows(false);
            }
        }
    }

    public void setResultText(String text) {
        resultText.setText(text);
    }

    public void setResultText(SpannableString text) {
        resultText.setText(text);
    }

    /**
     * Takes a string resource id, not a number to print; setText(int) resolves the resource.
     */
    public void setResultText(int text) {
        resultText.setText(text);
    }

    @Override
    protected View createView() {
        // Inflated with a null parent, so the layout_* attributes on the XML root are ignored and
        // the dialog's own size settings apply.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_notify_clean_ad, null);
        adContainerFirst = (LinearLayout) view.findViewById(R.id.ll_ad_container_1);
        adContainerSecond = (LinearLayout) view.findViewById(R.id.ll_ad_container_2);
        resultText = (TextView) view.findViewById(R.id.tv_clear_result);
        closeButton = (ImageView) view.findViewById(R.id.iv_pop_close);

        // The close icon calls dismiss directly rather than going through onClick, so clickedView
        // stays null when it is used.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyCleanAdDialog.this.dismiss();
            }
        });
        // Caches the views of a separately inflated ad layout; adLayout is not added to the
        // returned view here.
        setupWindow();
        return view;
    }

    private void setupWindow() {
        adLayout = LayoutInflater.from(context).inflate(R.layout.ad_dialog_layout, null);
        adImage = (AdjustImageView2) adLayout.findViewById(R.id.iv_image);
        lightView = (ImageView) adLayout.findViewById(R.id.iv_ad_light);
        iconView = (ImageView) adLayout.findViewById(R.id.iv_icon);
        clickText = (TextView) adLayout.findViewById(R.id.tv_click);
        titleView = (TextView) adLayout.findViewById(R.id.tv_title);
        contentView = (TextView) adLayout.findViewById(R.id.tv_content);
        adChoicesContainer = (RelativeLayout) adLayout.findViewById(R.id.rl_facebook_adchoicesview);
        admobContainer = (RelativeLayout) adLayout.findViewById(R.id.admob_container);
        nativeContainer = (RelativeLayout) adLayout.findViewById(R.id.native_container);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is recorded before dismissing, and onDismissed clears it again.
        clickedView = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if(null != clickedView){
            clickedView = null;
        }
        // Drops any pending auto-dismiss message, so the timer cannot call dismiss on an already
        // closed dialog.
        dismissHandler.removeMessages(1);
    }

    @Override
    protected void onShown() {
        super.onShown();
        // When adConfig is null, the 6-second close is always armed. When adConfig is set, the
        // 20-second close is armed only if RemoteConfig.isPopEnabled is true; otherwise there is
        // no timer.
        if (null != adConfig) {
            if(RemoteConfig.isPopEnabled(context)) {
                // Removing the message before sending keeps at most one pending close, so showing
                // the dialog again restarts the countdown instead of queuing a second one.
                dismissHandler.removeMessages(1);
                dismissHandler.sendEmptyMessageDelayed(1, 20000);
            }
        } else {
            dismissHandler.removeMessages(1);
            dismissHandler.sendEmptyMessageDelayed(1, 6000);
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the dialog. Message
     * what 1 means close; every other value is ignored.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
