package com.wellara.user.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of an adapter's item views, starting at the left edge and scrolling when they
 * do not fit. It observes the adapter, so notifyDataSetChanged rebuilds the strip. Tapping item i
 * calls {@link IOnItemClickListener#onItemClick(int)} with i.
 *
 * The strip is this view's only child, so the layout must not give it children of its own.
 */
public class AlignLeftGallery extends HorizontalScrollView {

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	private final LinearLayout mStrip;

	private BaseAdapter mAdapter;

	private IOnItemClickListener mListener;

	private final DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public AlignLeftGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrip = new LinearLayout(context);
		mStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces the adapter (null clears the strip) and shows its current items.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	public void setOnItemClickListener(IOnItemClickListener l) {
		mListener = l;
	}

	/**
	 * Asks the adapter for every item again. The item views already in the strip are offered
	 * back as convertView by position.
	 */
	private void rebuild() {
		int oldCount = mStrip.getChildCount();
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			old[i] = mStrip.getChildAt(i);
		}
		mStrip.removeAllViews();
		if (mAdapter == null) {
			return;
		}

		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = mAdapter.getView(i, i < oldCount ? old[i] : null, mStrip);
			if (item == null) {
				continue;
			}
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});
			mStrip.addView(item);
		}
	}

}
