package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView of groups whose adapter lays out each group as a header row followed by its
 * children. The header of the group at the top stays pinned above the rows, and the next header
 * pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    /** The adapter side: maps list positions to groups and makes the header views. */
    public interface PinnedHeaderAdapter {
        boolean isGroupHeader(int position);

        int getGroupIndex(int position);

        View getGroupView(int groupPosition, View convertView, ViewGroup parent);

        int getGroupViewType(int groupPosition);
    }

    private View pinnedHeader;
    private int pinnedHeaderType = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (!(adapter instanceof PinnedHeaderAdapter) || getChildCount() == 0 || first < 0
                || first >= adapter.getCount()) {
            return;
        }
        PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
        int group = pinnedAdapter.getGroupIndex(first);
        int type = pinnedAdapter.getGroupViewType(group);
        View header = pinnedAdapter.getGroupView(group, type == pinnedHeaderType ? pinnedHeader : null, this);
        pinnedHeader = header;
        pinnedHeaderType = type;

        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        int headerHeight = header.getMeasuredHeight();
        header.layout(0, 0, header.getMeasuredWidth(), headerHeight);

        // The next group's header, once it reaches the pinned one, pushes it up.
        int offset = 0;
        if (getChildCount() > 1 && first + 1 < adapter.getCount() && pinnedAdapter.isGroupHeader(first + 1)) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < headerHeight) {
                offset = nextTop - headerHeight;
            }
        }
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, header.getMeasuredWidth(), headerHeight);
        header.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
