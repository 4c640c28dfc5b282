/*
 * Serves pager pages from ViewPagerTabDataSource and recycles released page views in pools keyed
 * by view type. freeViewItem lets the data source release a view, then files it under its
 * position's type. getViewItem takes a pooled view of that type, or null if none, and hands it to
 * the data source's getView.
 */
package com.wellara.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseViewPagerContainer implements TabScrollViewPagerViewEx.ViewPagerDataSource, ViewPagerSelectedListener {

    private Map<Integer /* view type */, ArrayList<View>> cachedViews = new HashMap<>();
    private ViewPagerTabDataSource dataSource;

    public BaseViewPagerContainer(Context context, ViewPagerTabDataSource dataSource) {
        // A null data source is rejected here so that the later calls can use it without checks.
        if (dataSource == null) {
            throw new IllegalArgumentException(
                    "BaseViewPagerContainer:The BaseViewPagerContainer can not be null.");
        }
        this.dataSource = dataSource;

    }

    @Override
    public void onItemSelectedCallBack(int selected) {

    }

    public interface ViewPagerTabDataSource {
        public void freeView(int index, View tabView);

        public View getView(int index, View convertView);

        public int getViewType(int position);
    }

    @Override
    public void freeViewItem(ViewGroup container, int position, Object object) {
        Log.v("freeViewItem", "freeViewItem called index is " + position);
        // Each type's pool is created on the first free of that type. For example, freeing
        // position 4 of type 1 creates the list for key 1.
        ArrayList<View> views = cachedViews.get(dataSource.getViewType(position));
        if (views == null) {
            views = new ArrayList<>();
            cachedViews.put(dataSource.getViewType(position), views);
        }
        View view = (View)object;
        dataSource.freeView(position, view);
        views.add(view);
    }

    @Override
    public Object getViewItem(View convertView, int position) {
        Log.v("getViewItem", "getViewItem called index is " + position);
        ArrayList<View> views = cachedViews.get(dataSource.getViewType(position));
        View view = null;
        if (views != null && views.size() > 0) {
            // Views come out in the order they were freed. When a pool is empty, getView receives
            // null and has to create a new view.
            view = views.remove(0);
        }
        return dataSource.getView(position, view);
    }
}
