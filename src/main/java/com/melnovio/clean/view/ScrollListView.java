package com.melnovio.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that measures its height to fit all of its items, whatever height limit the parent
 * gives.
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the list take the full height of its content
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Shifting by 2 keeps the size within the bits a MeasureSpec reserves for size. The top
        // two bits carry the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
