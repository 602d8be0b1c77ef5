/*
 * Keeps a copy of a group header drawn over the top of an ExpandableListView for the group of the
 * first visible row. Scrolling and layout both call updateHeader, which asks the adapter for a
 * header state. The header is then hidden, shown at the top, or pushed up and faded as the first
 * child's bottom rises above the header height. dispatchDraw paints the header over the list rows.
 * Taps inside the header area and clicks on groups both expand or collapse a group and record its
 * new state through the adapter, which must implement PinnedHeaderAdapter because setAdapter casts
 * it to that type.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Implement the expandable group header.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    private static final int MAX_ALPHA = 255;
    /**
     * Set only by updateHeader; it gates both the header drawing and the header hit test in
     * onTouchEvent.
     */
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    private PinnedHeaderAdapter headerAdapter;
    private View headerView;
    /**
     * Starts at -1, which no state constant uses, so the first layout with a header view lays the
     * header out unless the adapter itself returns -1.
     */
    private int lastHeaderState = -1;
    private float downX;
    private float downY;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initListeners();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        if (this.headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    private void initListeners() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * Flips the group of the first visible row between collapsed and expanded and records the new
     * state, then setSelectedGroup scrolls that group to the top.
     */
    private void toggleFirstGroup() {
        int groupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (headerAdapter.getGroupState(groupPos) == headerAdapter.STATE_VISIBLE) {
            //collapse group
            collapseGroup(groupPos);
            headerAdapter.setGroupState(groupPos, headerAdapter.STATE_HIDDEN);
        } else {
            expandGroup(groupPos);
            headerAdapter.setGroupState(groupPos, headerAdapter.STATE_VISIBLE);
        }
        setSelectedGroup(groupPos);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (headerVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // 判断第一个组点击位置
                    if (downX <= headerWidth && downY <= headerHeight) {
                        result = true;
                        break;
                    }
                // Also reached by fall-through from a down outside the header; the up and down
                // coordinates are then equal, so the header test fails and the list handles the
                // event. A real up toggles the group only if the up point is inside the header and
                // the finger moved no more than the header's width and height.
                case MotionEvent.ACTION_UP:
                    float upX = ev.getX();
                    float upY = ev.getY();
                    float offsetx = Math.abs(upX - downX);
                    float offsety = Math.abs(upY - downY);
                    if (upX <= headerWidth && upY <= headerHeight &&
                            offsetx <= headerWidth && offsety <= headerHeight) {
                        if (headerView != null)
                            toggleFirstGroup();
                    } else {
                        result = super.onTouchEvent(ev);
                    }
                    break;
                default:
                    result = super.onTouchEvent(ev);
                    break;
            }
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException unless the adapter implements PinnedHeaderAdapter, after
        // super.setAdapter has already run.
        this.headerAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true skips the list's default expand handling, so only this method expands or
        // collapses a group and keeps the adapter's state in step; groups in any other state are
        // left unchanged.
        if (headerAdapter.getGroupState(groupPosition) == headerAdapter.STATE_HIDDEN) {
            headerAdapter.setGroupState(groupPosition, headerAdapter.STATE_VISIBLE);
            parent.expandGroup(groupPosition);
        } else if (headerAdapter.getGroupState(groupPosition) == headerAdapter.STATE_VISIBLE) {
            headerAdapter.setGroupState(groupPosition, headerAdapter.STATE_HIDDEN);
            parent.collapseGroup(groupPosition);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measured with the list's own specs; headerWidth and headerHeight then serve as the
            // layout bounds and the touch hit area.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
            if (headerAdapter == null) {
                return;
            }

            long flatPos = getExpandableListPosition(getFirstVisiblePosition());
            int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
            int childPos = ExpandableListView.getPackedPositionChild(flatPos);

            // The header is laid out again here only when the state changes; updateHeader still
            // runs each time to move and fade it.
            int state = headerAdapter.getHeaderState(groupPos, childPos);
            if (headerView != null && headerAdapter != null && state != lastHeaderState) {
                lastHeaderState = state;
                headerView.layout(0, 0, headerWidth, headerHeight);
            }
            updateHeader(groupPos, childPos);
        } catch (Exception e) {
        }
    }

    public void updateHeader(int groupPos, int childPos) {
        if (headerView != null && headerAdapter != null && ((ExpandableListAdapter) headerAdapter).getGroupCount() != 0) {
            // Cases 0, 1 and 2 match STATE_HIDDEN, STATE_VISIBLE and STATE_PUSHED; any other value
            // leaves headerVisible unchanged.
            switch (headerAdapter.getHeaderState(groupPos, childPos)) {
                case 0:
                    headerVisible = false;
                    break;
                case 1:
                    headerAdapter.configureHeader(headerView, groupPos, childPos, MAX_ALPHA);
                    if (headerView.getTop() != 0) {
                        headerView.layout(0, 0, headerWidth, headerHeight);
                    }
                    headerVisible = true;
                    break;
                case 2:
                    // With a 100 px header and the first child's bottom at 40, y = 40 - 100 = -60
                    // and alpha = 255 * (100 - 60) / 100 = 102, so the header slides up 60 px at
                    // about 40 percent opacity; at a bottom of 100 or more it sits at 0, fully
                    // opaque.
                    int bottomChildIndex = getChildAt(0).getBottom();
                    final int viewHeight = headerView.getHeight();
                    int y;
                    int alpha;
                    if (bottomChildIndex < viewHeight) {
                        y = (bottomChildIndex - viewHeight);
                        alpha = MAX_ALPHA * (viewHeight + y) / viewHeight;
                    } else {
                        y = 0;
                        alpha = MAX_ALPHA;
                    }
                    headerAdapter.configureHeader(headerView, groupPos, childPos, alpha);
                    if (headerView.getTop() != y) {
                        headerView.layout(0, y, headerWidth, headerHeight + y);
                    }
                    headerVisible = true;
                    break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Painting the header after super.dispatchDraw puts it on top of the list rows.
        if (headerVisible)
            // header会根据不同的state，设置好正确的位置
            drawChild(canvas, headerView, getDrawingTime());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Uses the callback's first visible item, so the header is updated on every scroll step.
        long flatPos = getExpandableListPosition(firstVisibleItem);
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
        updateHeader(groupPosition, childPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The contract the adapter implements. getHeaderState returns a state for a row, and
     * configureHeader binds the header view with an alpha from 0 to 255. setGroupState and
     * getGroupState hold the per-group expanded or collapsed flag that this list reads and writes.
     */
    public interface PinnedHeaderAdapter {

        int STATE_HIDDEN = 0;
        int STATE_VISIBLE = 1;
        int STATE_PUSHED = 2;

        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupState(int groupPos, int state);

        int getGroupState(int groupPos);

    }
}
