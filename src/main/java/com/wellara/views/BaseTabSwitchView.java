package com.wellara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellara.user.R;

/**
 * {@link com.wellara.views.BaseTabSwitchView BaseTabSwitchView} is a view
 * to show a tab layout. Its inflated content must contain a tab layout
 * (R.id.id_tab_layout) and a content layout (R.id.id_content_layout).
 * Set the {@link com.wellara.views.BaseTabSwitchView.TabSwitchViewDataSource DataSource} of
 * the {@link com.wellara.views.BaseTabSwitchView} with
 * {@link #setTabSwitchViewDataSource(BaseTabSwitchView.TabSwitchViewDataSource, int initIndex)}
 * method.
 */
public class BaseTabSwitchView extends LinearLayout {

    private TabSwitchViewDataSource tabSwitchViewDataSource;
    private LinearLayout tabParent;
    private FrameLayout contentLayout;


    /**
     * -1 means no tab is selected yet, so the first setTabUI with any valid index always goes
     * through.
     */
    private int current = -1;

    public BaseTabSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Throws IllegalArgumentException on null. Call it after inflation, or tabParent is still null
     * and no tabs are built.
     */
    public void setTabSwitchViewDataSource(
            TabSwitchViewDataSource tabSwitchViewDataSource, int initIndex) {
        this.tabSwitchViewDataSource = tabSwitchViewDataSource;
        checkForTabViewDataSource();
        refreshLayout(initIndex);
    }

    /**
     * Reattach all views.
     */
    public void refreshLayout(int initIndex) {
        updateTabs();
        // The rebuilt tabs have none selected yet. An out-of-range initIndex builds the tabs but
        // selects none.
        current = -1;
        if (initIndex >= 0 && initIndex < tabSwitchViewDataSource.getViewCount()) {
            setTabUI(initIndex, true);
        }
    }

    private void checkForTabViewDataSource() {
        if (tabSwitchViewDataSource == null) {
            throw new IllegalArgumentException(
                    "BaseTabSwitchView:The dataSource can not be null.");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold these ids; a missing id_tab_layout throws here.
        tabParent = (LinearLayout) findViewById(R.id.id_tab_layout);
        tabParent.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout = (FrameLayout) findViewById(R.id.id_content_layout);
    }

    /**
     * Set the index content view.If it is the current tab index,then do
     * nothing.
     *
     * @param index new tab index
     */
    public void setTabUI(int index, boolean isUpdate) {
        // Does nothing when the index is already current, before inflation, or at or past the tab
        // count.
        if (!(current != index && tabParent != null && index < tabParent.getChildCount())) {
            return;
        }
        checkForTabViewDataSource();

        for (int i = 0; i < tabParent.getChildCount(); i++) {
            View tabView = tabParent.getChildAt(i);
            if (i == index) {
                tabSwitchViewDataSource.onTabViewDidSelect(i, tabView, true);
            } else {
                tabSwitchViewDataSource.onTabViewDidSelect(i, tabView, false);
            }
        }
        // 刷新显示内容
        if (contentLayout != null && isUpdate){
            // The old content view is handed to getView as convertView. It is removed first
            // because a view that still has a parent cannot be added again.
            View view = contentLayout.getChildAt(0);
            contentLayout.removeAllViews();
            contentLayout.addView(tabSwitchViewDataSource.getView(index, view, current));
        }
        // Updated even when isUpdate is false, so a later call with the same index will not
        // refresh the content.
        current = index;
    }

    /**
     * Update the tabs to the UI. Meanwhile bind every tab with a click
     * listener.
     */
    private void updateTabs() {
        // One listener is shared by all tabs; the clicked index comes from the tag set below.
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Unboxes the Integer tag that updateTabs stored with setTag(i).
                int tabIndex = (int) v.getTag();
                setTabUI(tabIndex, true);
            }
        };
        checkForTabViewDataSource();
        if (tabParent != null) {
            tabParent.removeAllViews();
            for (int i = 0; i < tabSwitchViewDataSource.getViewCount(); i++) {
                View tabView = tabSwitchViewDataSource.getTabView(i);
                tabView.setTag(i);
                tabView.setOnClickListener(listener);
                // Width 0 with weight 1 splits the row equally, e.g. four tabs each get a quarter.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                itemParams.weight = 1;
                itemParams.gravity = Gravity.CENTER_VERTICAL;
                tabView.setLayoutParams(itemParams);
                tabParent.addView(tabView);
            }
        }
    }

    /**
     * The interface of tab switch data source.
     */
    public interface TabSwitchViewDataSource {

        public View getTabView(int index);

        /**
         * return the view that you want to show.
         *
         * @param index           the new select tab index
         * @param convertView     the last one view. you can reuse if you implement
         *                        an adapter behavior
         * @param lastSelectIndex the last one tab that you have selected.
         */
        public View getView(int index, View convertView, int lastSelectIndex);

        public void onTabViewDidSelect(int index, View view, boolean selected);

        public int getViewCount();
    }
}
