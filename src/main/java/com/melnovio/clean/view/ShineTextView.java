package com.melnovio.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The call-to-action label of the ad panels; its callers only set its text. */
public class ShineTextView extends TextView {

    public ShineTextView(Context context) {
        super(context);
    }

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
