/*
 * Lets one listener intercept the Back key at the layout level. A Back key-down goes to the
 * listener and is reported as handled without reaching the children, while other key events
 * dispatch normally.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View.OnKeyListener keyListener = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // The listener's return value is ignored and true is returned; Back key-up events, and all
        // events while no listener is set, take the normal path.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && keyListener != null) {
            keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Keeps the listener here without calling the superclass, so it is invoked only from
        // dispatchKeyEvent above.
        keyListener = l;
    }
}
