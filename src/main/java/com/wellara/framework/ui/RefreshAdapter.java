/*
 * A base list adapter whose rows come from a list that can be swapped; subclasses supply the row
 * views.
 */
package com.wellara.framework.ui;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over the list that TabRefreshController fills.
 */
public abstract class RefreshAdapter<T> extends BaseAdapter {
	private List<T> list;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced or reordered.
		return position;
	}
}
