/*
 * Abstract contract for a scrolling list's adapter. Subclasses supply item views, count, data,
 * ids, offset mapping and removal. getViewType returns 0 for every position unless a subclass
 * overrides it.
 */
package com.wellara.views;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseScrollAdapter {

	public abstract View getView(int position, ViewGroup parent, View convertView);

	public abstract int getCount();

	public abstract int getViewOffsetPosition(int visibleOffsetPosition, ViewGroup horizontalListView);

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract void removeView(int position, ViewGroup horizontalListView, View itemView);

	public int getViewType(int position) {return 0;}
}
