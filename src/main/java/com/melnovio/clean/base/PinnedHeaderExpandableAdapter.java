/*
 * Base for expandable-list adapters that feed header states to PinnedHeaderExpandableListView.
 * getHeaderState derives a state code from a child's position and whether its group is expanded,
 * and a SparseIntArray keeps a per-group state that the list view stores and reads back. listView
 * must be set, through the two-argument constructor or setListView, before getHeaderState reaches
 * its expansion test.
 */
package com.melnovio.clean.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.BaseExpandableListAdapter;

import com.melnovio.clean.view.PinnedHeaderExpandableListView;

/**
 * A ExpandableListAdapter class that extends BaseExpandableListAdapter, your
 * corresponding adapter should extends this class.
 * 
 */
public abstract class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
	private Context context;
	private  PinnedHeaderExpandableListView listView;
	public void setListView( PinnedHeaderExpandableListView listView){
		this.listView=listView;
	}
	public PinnedHeaderExpandableAdapter(Context context) {
		super();
		this.context = context;
	}
	public PinnedHeaderExpandableAdapter(Context context,PinnedHeaderExpandableListView listView) {
		super();
		this.context = context;
		this.listView=listView;
	}

	private SparseIntArray groupValues = new SparseIntArray();


	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// The last-child test comes first: for a group with 0 children, childPosition -1 equals 0
		// - 1, so the result is 2 before expansion is checked.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return 2;
		}else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else{
			return 1;
		}
	}

	@Override
	public void setGroupState(int groupPosition, int state) {
		groupValues.put(groupPosition, state);		
	}

	@Override
	public int getGroupState(int groupPosition) {
		// Groups never stored report state 0.
		return (groupValues.indexOfKey(groupPosition) >= 0) ? groupValues.get(groupPosition) : 0;
	}
	
}
