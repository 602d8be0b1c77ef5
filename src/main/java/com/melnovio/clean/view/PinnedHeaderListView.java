package com.melnovio.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView of groups whose adapter lays out each group as a header row followed by its
 * children. Only its PinnedHeaderAdapter is used (PinnedHeaderListAdapter implements it).
 */
public class PinnedHeaderListView extends ListView {

    /** The adapter side: maps list positions to groups and makes the header views. */
    public interface PinnedHeaderAdapter {
        boolean isGroupHeader(int position);

        int getGroupIndex(int position);

        View getGroupView(int groupPosition, View convertView, ViewGroup parent);

        int getGroupViewType(int groupPosition);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
