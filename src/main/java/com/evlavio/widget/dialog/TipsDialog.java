/*
 * Centered dialog with a title, a message, and OK and cancel buttons. Both buttons only record
 * which view was clicked and then dismiss. onDismissed calls the confirm listener only when the
 * recorded view is OK, then clears the record, so a later dismiss by other means does not confirm
 * again. The setters write directly into the views created in createView.
 */
package com.evlavio.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovio.clean.dialog.BaseDialog;
import com.dravotor.xianxia.R;

public class TipsDialog extends BaseDialog implements View.OnClickListener {
	private OnConfirmListener listener;
	private TextView titleView;
	private TextView messageView;
	private TextView okButton;
	private TextView cancelButton;
    private View clickedView;

    public void setOnConfirmListener(OnConfirmListener l) {
		listener = l;
	}

    public TipsDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
    }

	@Override
	protected View createView() {
		LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_widget_tips, null);
		titleView = (TextView) inflate.findViewById(R.id.tv_title);
		messageView = (TextView) inflate.findViewById(R.id.tv_message);
		okButton = (TextView) inflate.findViewById(R.id.btn_ok);
		cancelButton = (TextView) inflate.findViewById(R.id.btn_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		return inflate;
	}

	@Override
	public void onClick(View v) {
        // The choice is only recorded here. Acting on it waits for onDismissed, so confirm runs
        // after the dialog has closed.
        this.clickedView = v;
		dismiss();
	}

    public void setTitleText(String title) {
        titleView.setText(title);
    }

	@Override
	public void setTitle(int title) {
		titleView.setText(title);
	}

	public interface OnConfirmListener {
		void onConfirm();
	}

	public void setMessageText(String text) {
		messageView.setText(text);
	}

	public void setMessageText(int text) {
		messageView.setText(text);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	public void setOkText(int text) {
		okButton.setText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setCancelText(int text) {
        cancelButton.setText(text);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (clickedView == null) {

        } else if (R.id.btn_cancel == clickedView.getId()) {

        } else if (R.id.btn_ok == clickedView.getId()) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
        // Cleared after each dismissal so a stale OK click cannot confirm the next time the dialog
        // closes.
        clickedView = null;
    }
}
