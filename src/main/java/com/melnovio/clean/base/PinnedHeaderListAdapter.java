/*
 * Flattens groups and their children into one ListView sequence in which each group takes one
 * header row followed by computeGroupSize rows. Subclasses supply counts, items and views by group
 * and child index, and the final overrides map a flat position back to those indexes. Group count,
 * group sizes, the total and per-position lookups are cached lazily, and both notify methods clear
 * every cache, so subclasses must call one of them after their data changes. Header view types are
 * offset by the child type count so the two ranges do not collide.
 */
package com.melnovio.clean.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnovio.clean.view.PinnedHeaderListView;

public abstract class PinnedHeaderListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Static and never reassigned here, so the default group and child view types are both 0.
	 */
	private static int groupViewType = 0;
	private static int childViewType = 0;

	/**
	 * -1 means not yet computed; 0 is a valid cached total for an empty list.
	 */
	private int cachedCount = -1;
	private int cachedGroupCount = -1;
	private SparseArray<Integer> groupIndexCache = new SparseArray<Integer>();
	private SparseArray<Integer> childPositionCache = new SparseArray<Integer>();
	private SparseArray<Integer> groupSizeCache = new SparseArray<Integer>();


	@Override
	public void notifyDataSetChanged() {
		groupIndexCache.clear();
		childPositionCache.clear();
		groupSizeCache.clear();
		cachedCount = -1;
		cachedGroupCount = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		groupIndexCache.clear();
		childPositionCache.clear();
		groupSizeCache.clear();
		cachedCount = -1;
		cachedGroupCount = -1;
		super.notifyDataSetInvalidated();
	}

	@Override
	public final int getCount() {
		// Example: group sizes 2 and 0 give (2 + 1) + (0 + 1) = 4 rows.
		int result = 0;
		if (cachedCount >= 0) {
			result = cachedCount;
		} else {
			for (int i = 0; i < getGroupCount(); ++i) {
				result += getGroupSize(i) + 1; // + 1 for group header
			}
			cachedCount = result;
		}
		return result;
	}

	@Override
	public final Object getItem(int position) {
		// For a header position getChildIndex yields -1, so getChild receives -1 there.
		return getChild(getGroupIndex(position), getChildIndex(position));
	}

	@Override
	public final long getItemId(int position) {
		return getChildId(getGroupIndex(position), getChildIndex(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (isGroupHeader(position)) {
			result = getGroupView(getGroupIndex(position), convertView, parent);
		} else {
			result = getChildView(getGroupIndex(position), getChildIndex(position), convertView, parent);
		}
		return result;
	}

	@Override
	public final int getItemViewType(int position) {
		// With the defaults, headers get type 1 + 0 = 1 and children type 0, matching
		// getViewTypeCount of 2.
		return isGroupHeader(position) ? (getChildViewTypeCount() + getGroupViewType(getGroupIndex(position)))
				: getChildViewType(getGroupIndex(position), getChildIndex(position));
	}

	@Override
	public final int getViewTypeCount() {
		return getHeaderViewTypeCount() + getChildViewTypeCount();
	}

	@Override
	public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

	public abstract View getChildView(int groupPosition, int childPosition, View convertView,
			ViewGroup parent);

	public abstract Object getChild(int groupPosition, int childPosition);

	public abstract long getChildId(int groupPosition, int childPosition);


	public int getHeaderViewTypeCount() {
		return 1;
	}

	@Override
	public int getGroupViewType(int groupPosition) {
		return groupViewType;
	}

	public int getChildViewType(int groupPosition, int childPosition) {
		return childViewType;
	}

	public int getChildViewTypeCount() {
		return 1;
	}

	private int getGroupSize(int groupPosition) {
		int result = 0;
		Integer cachedGroupSize = groupSizeCache.get(groupPosition);
		if (cachedGroupSize != null) {
			result = cachedGroupSize;
		} else {
			result = computeGroupSize(groupPosition);
			groupSizeCache.put(groupPosition, result);
		}
		return result;
	}

	public abstract int computeGroupSize(int groupPosition);

	private int getGroupCount() {
		if (cachedGroupCount >= 0) {
			return cachedGroupCount;
		} else {
			cachedGroupCount = computeGroupCount();
			return cachedGroupCount;
		}
	}

	public abstract int computeGroupCount();

	@Override
	public final int getGroupIndex(int position) {
		// Example with sizes 2 and 0: positions 0 to 2 belong to group 0 and position 3 to group
		// 1; a position past the end leaves the loop, returns 0 and is not cached.
		int result = 0;
		Integer cachedGroupIndex = groupIndexCache.get(position);
		if (cachedGroupIndex != null) {
			result = cachedGroupIndex;
		} else {
			int groupStartPosition = 0;
			int groupEndPosition = 0;
			for (int i = 0; i < getGroupCount(); ++i) {
				groupEndPosition += getGroupSize(i) + 1;
				if (position >= groupStartPosition && position < groupEndPosition) {
					groupIndexCache.put(position, i);
					result = i;
					break;
				}
				groupStartPosition = groupEndPosition;
			}
		}
		return result;
	}

	public int getChildIndex(int position) {
		int result = 0;
		Integer cachedChildIndex = childPositionCache.get(position);
		if (cachedChildIndex != null) {
			result = cachedChildIndex;
		} else {
			int groupStartPosition = 0;
			int groupEndPosition = 0;
			for (int i = 0; i < getGroupCount(); ++i) {
				groupEndPosition += getGroupSize(i) + 1;
				if (position >= groupStartPosition && position < groupEndPosition) {
					// Subtracting one for the header row: with sizes 2 and 0, position 2 gives 2 -
					// 0 - 1 = 1, position 0 gives -1 and position 3 gives 3 - 3 - 1 = -1.
					result = position - groupStartPosition - 1;
					childPositionCache.put(position, result);
					break;
				}
				groupStartPosition = groupEndPosition;
			}
		}
		return result;
	}

	@Override
	public final boolean isGroupHeader(int position) {
		// Walks the header start positions each call without caching; the loop stops early once a
		// start passes the position, and a position beyond the last header start ends up false.
		boolean result = false;
		int groupStartPosition = 0;
		int groupEndPosition = 0;
		for (int i = 0; i < getGroupCount(); ++i) {
			if (position == groupStartPosition) {
				result = true;
				break;
			} else if (position < groupStartPosition) {
				result = false;
				break;
			}
			groupEndPosition += getGroupSize(i) + 1;
			groupStartPosition = groupEndPosition;
		}
		return result;
	}

}
