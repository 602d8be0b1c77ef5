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
	// Named apart from "context" so that it does not hide the outer class's context in subclasses
	// that are inner classes (JunkCleanActivity.JunkGroupAdapter).
	private Context adapterContext;
	private  PinnedHeaderExpandableListView listView;
	public void setListView( PinnedHeaderExpandableListView listView){
		this.listView=listView;
	}
	public PinnedHeaderExpandableAdapter(Context context) {
		super();
		this.adapterContext = context;
	}
	public PinnedHeaderExpandableAdapter(Context context,PinnedHeaderExpandableListView listView) {
		super();
		this.adapterContext = context;
		this.listView=listView;
	}

	private SparseIntArray groupValues = new SparseIntArray();


	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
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
		return (groupValues.indexOfKey(groupPosition) >= 0) ? groupValues.get(groupPosition) : 0;
	}
	
}
