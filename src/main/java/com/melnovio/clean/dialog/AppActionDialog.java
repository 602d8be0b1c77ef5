/*
 * Shows one app or process as an icon and name, with a message and two buttons, in a centered
 * panel sized to its content. A tap on either button stores the tapped view and starts
 * BaseDialog's animated dismissal. Only when that dismissal has finished does onDismissed tell the
 * ActionListener which button it was. The views are looked up in createView, which BaseDialog
 * calls from its own constructor, so every setter can be used right after construction.
 */
package com.melnovio.clean.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotor.xianxia.R;

public class AppActionDialog extends BaseDialog implements View.OnClickListener {


    private ImageView iconView;
    private TextView nameView;
    private TextView contentView;
    private Button btnLeft;
    private Button btnRight;
    /**
     * Holds the button that started the current dismissal. It is null when the dialog was closed
     * another way, such as by a backdrop tap, so no callback fires then.
     */
    private View clickedView;

    private ActionListener listener;

    /**
     * Falls back to the platform's default app icon when the record carries no icon;
     * setProcessInfo does the same for a process.
     */
    public void setAppInfo(com.melnovio.clean.model.AppInfo appInfo) {
        if (appInfo.icon != null) {
            iconView.setImageDrawable(appInfo.icon);
        } else {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        nameView.setText(appInfo.appName);
    }

    public void setProcessInfo(com.melnovio.clean.model.ProcessInfo processInfo) {
        if (processInfo.icon != null) {
            iconView.setImageDrawable(processInfo.icon);
        } else {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        nameView.setText(processInfo.appName);
    }


    public void setContent(String text) {
        contentView.setText(text);
    }

    public void setLeftText(String text) {
        btnLeft.setText(text);
    }

    public void setLeftTextRes(int res) {
        btnLeft.setText(res);
    }


    public void setRightText(String text) {
        btnRight.setText(text);
    }

    public void setRightTextRes(int res) {
        btnRight.setText(res);
    }

    public AppActionDialog(Context context, ActionListener listener) {
        // Builds a centered, content-sized panel. Animation style 1 selects the grow and shrink
        // from middle animations, and the backdrop uses the translucent color.
        super(context, android.R.style.Theme_Light_NoTitleBar,
                Gravity.CENTER,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1, false, R.color.translucent);
        this.listener = listener;

        // Replaces BaseDialog's status bar setup with a transparent status bar and a root that
        // does not fit system windows, so the backdrop also covers the area under the status bar.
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

    @Override
    protected View createView() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_app_manager, null);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        // The local variable shadows the field, hence the explicit this.
        this.contentView = (TextView) contentView.findViewById(R.id.tv_content);
        btnLeft = (Button) contentView.findViewById(R.id.btn_left);
        btnRight = (Button) contentView.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // The view must be kept because the listener is only called after the dismiss animation
        // ends, in onDismissed.
        clickedView = view;
        // 点击按钮后消失
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (clickedView != null) {
            if (R.id.btn_left == clickedView.getId()) {

                listener.onLeftClick();

            } else if (R.id.btn_right == clickedView.getId()) {

                listener.onRightClick();

            }
        }

        // Cleared so a later dismissal without a button tap does not repeat this callback.
        clickedView = null;
    }


    public interface ActionListener {

        void onLeftClick();

        void onRightClick();
    }
}
