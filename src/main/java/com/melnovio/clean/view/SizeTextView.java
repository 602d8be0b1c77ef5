package com.melnovio.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnovio.clean.utils.FileSizeUtil;

/**
 * A TextView that shows a byte count as a size with its unit, such as "12.5MB".
 */
public class SizeTextView extends TextView {

    public SizeTextView(Context context) {
        super(context);
    }

    public SizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMemorySize(long bytes) {
        setText(FileSizeUtil.formatBytesWithUnit(bytes));
    }
}
