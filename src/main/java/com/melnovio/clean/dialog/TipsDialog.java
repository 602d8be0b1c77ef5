/*
 * A confirmation dialog with an icon, a title, a message and left and right buttons whose taps are
 * reported to a listener. createView inflates the layout and caches the views, so the setters must
 * be called after it has run. With autoDismiss on (the default), a tap records the button,
 * dismisses the dialog, and the callback fires from onDismissed. With it off, the callback fires
 * immediately and the dialog stays open. The constructors choose between a fullscreen theme and an
 * optional transparent background, and apply the Lollipop status-bar setup either always or on
 * request.
 */
package com.melnovio.clean.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotor.xianxia.R;

/**
 * 提示对话框，带有左右两个按钮
 */
public class TipsDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Used without a null check in both click paths.
	 */
	private TipsDialogListener callback;

	private Button leftButton;
	private Button rightButton;
	private ImageView iconView;
	private TextView titleView;
	private TextView messageView;

	// 点击按钮 View
	private View clickedView;

	// When false, a button click runs its callback at once and the dialog stays open.
	private boolean autoDismiss = true;

	/**
	 * Fullscreen light theme over a translucent backdrop; on Lollipop and later the status bar is
	 * always made transparent with content laid out beneath it.
	 */
	public TipsDialog(Context context, TipsDialogListener callback) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen, Gravity.CENTER, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
		this.callback = callback;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));

			View rootLayout = findViewById(R.id.root_layout);
			if (rootLayout != null) {
				rootLayout.setFitsSystemWindows(false);
			}
		}
	}

	/**
	 * bTransparent is passed to BaseDialog and also picks the backdrop colour (transparent instead
	 * of translucent). The status-bar setup only runs when isSetupProtect is true and the device
	 * is on Lollipop or later.
	 */
	public TipsDialog(Context context, boolean bTransparent,boolean isSetupProtect, TipsDialogListener callback) {
		super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1, bTransparent, bTransparent ? R.color.transparent : R.color.translucent);
		this.callback = callback;

		if (isSetupProtect && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));

			View rootLayout = findViewById(R.id.root_layout);
			if (rootLayout != null) {
				rootLayout.setFitsSystemWindows(false);
			}
		}
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	/**
	 * Overrides the inherited setTitle so the text goes to the layout's title view rather than a
	 * window title.
	 */
	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setIconRes(int resId) {
	    iconView.setImageResource(resId);
    }

	public void setMessage(String text) {
		messageView.setText(text);
	}

    public void setMessageSpannable(SpannableString text) {
        messageView.setText(text);
    }

	public void setMessageRes(int resId) {
		messageView.setText(resId);
	}

	public void setLeftText(String text) {
		leftButton.setText(text);
	}

	public void setLeftTextRes(int resId) {
		leftButton.setText(resId);
	}

	public void setRightText(String text) {
		rightButton.setText(text);
	}

	public void setRightTextRes(int resId) {
		rightButton.setText(resId);
	}

	/**
	 * Must be set before a button is tapped; onClick reads it on every click.
	 */
	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	@Override
	protected View createView() {
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);

		iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
		titleView = (TextView) contentView.findViewById(R.id.tv_name);
		messageView = (TextView) contentView.findViewById(R.id.tv_message);
		leftButton = (Button) contentView.findViewById(R.id.btn_left);
		rightButton = (Button) contentView.findViewById(R.id.btn_right);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		return contentView;
	}

	/**
	 * In the non-dismissing branch clickedView is left untouched, so a later dismissal does not
	 * fire the callback a second time.
	 */
	@Override
	public void onClick(View v) {
		if (!autoDismiss) {
			if (R.id.btn_left == v.getId()) {
				callback.onLeftClick();
			} else if (R.id.btn_right == v.getId()) {
				callback.onRightClick();
			}
			return;
		}
		clickedView = v;
		dismiss();
	}

	/**
	 * clickedView is null after a dismissal that did not come from a button, or when autoDismiss
	 * is off, so no callback fires in those cases. It is reset afterwards so each recorded tap
	 * produces at most one callback.
	 */
	@Override
	protected void onDismissed() {
		super.onDismissed();
		if (clickedView != null) {
			if (R.id.btn_left == clickedView.getId()) {
				callback.onLeftClick();
			} else if (R.id.btn_right == clickedView.getId()) {
				callback.onRightClick();
			}
		}
		clickedView = null;
	}

	public interface TipsDialogListener {
		void onLeftClick();

		void onRightClick();
	}
}
