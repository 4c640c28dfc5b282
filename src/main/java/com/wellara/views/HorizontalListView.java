/*
 * Shows a horizontal strip of adapter items, keeping as children only the items that overlap the
 * viewport from scrollX to scrollX plus width. Item edges come from adapter.getViewOffsetPosition:
 * index i gives the left edge of item i, and the count gives the total content width. Every scroll
 * change reaches onScrollChanged, which moves children that left the viewport into per-type pools
 * and adds neighbours, reusing pooled views. Touch handling goes from CHECK_DRAG to DRAG once a
 * move is mostly horizontal and scrolls directly while dragging. On release it starts a Scroller
 * fling or page snap, which computeScroll steps through in the MOVING state.
 */
package com.wellara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 仿ViewPager滚动、复用子view的水平ListView
 */

public class HorizontalListView extends ViewGroup {
    /**
     * Supplies the count, views, view types and item offsets; getViewOffsetPosition(i + 1) minus
     * getViewOffsetPosition(i) is the width of item i.
     */
    private BaseScrollAdapter adapter;
    private float orgY;
    /**
     * Scroll position when the gesture went down; each drag frame scrolls to orgX plus the finger
     * distance times a ratio.
     */
    private float orgX;
    /**
     * Touch x at ACTION_DOWN and never updated while moving, so the drag distance and the
     * direction check are both measured from the down point.
     */
    private float lastX;
    private float lastY;
    /**
     * Runs the fling and snap animations, with a linear interpolator set in init; computeScroll
     * reads its current x.
     */
    private Scroller scroller;
    /**
     * Obtained on the first move event, so the down event itself is never added.
     */
    private VelocityTracker velocityTracker;
    private OnScrollListener onScrollListener;
    /**
     * Detached views keyed by adapter view type: filled by recycleInvisibleViews, drained by
     * getFreeView and emptied on every refresh.
     */
    private Map<Integer, LinkedList<View>> reusedPool;
    /**
     * Viewport size: fixed by the constructor for manually created views, otherwise taken from
     * onMeasure.
     */
    private int width;
    private int height;
    /**
     * 控件状态
     */
    private int status = IDLE;
    /**
     * 是否分页模式,即滑动到半个页面就吸附到下个页
     */
    private boolean pageEnabled = false;
    /**
     * 静止状态
     */
    public static final int IDLE = 0x0;
    /**
     * 拖动状态,判断拖动方向的状态阶段
     */
    public static final int CHECK_DRAG = 0x1;
    /**
     * 拖动状态
     */
    public static final int DRAG = 0x2;
    /**
     * 移动状态
     */
    public static final int MOVING = 0x3;
    public static final int CANCELLED = 0x4;
    /**
     * 该view滚动状态 空闲
     */
    public static final int SCROLL_STATE_IDLE = 1;
    /**
     * 该view滚动状态 拖动
     */
    public static final int SCROLL_STATE_TOUCH_SCROLL = 2;
    /**
     * 该view滚动状态 飞动
     */
    public static final int SCROLL_STATE_FLING = 3;
    private final String TAG = "HorizontalListView";
    /**
     * 是否手动创建本类对象
     */
    private boolean isManualCreate;

    /**
     * 滚动状态
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Duration in milliseconds of the page snap animations.
     */
    private int endDur = 80;

    /**
     * The adapter is still null here, so refresh(0) returns at once; children appear only after
     * setAdapter.
     */
    public HorizontalListView(Context context, int width, int height) {
        super(context);
        reusedPool = new HashMap<Integer, LinkedList<View>>();
        this.width = width;
        this.height = height;
        isManualCreate = true;
        init(null);
        refresh(0);
    }

    /**
     * No refresh here, and onMeasure never refreshes a manually created view, so no children exist
     * until setAdapter or refresh is called.
     */
    public HorizontalListView(Context context, int width, int height, BaseScrollAdapter adapter) {
        super(context);
        reusedPool = new HashMap<Integer, LinkedList<View>>();
        this.adapter = adapter;
        this.width = width;
        this.height = height;
        isManualCreate = true;
        init(null);
    }

    /**
     * Width and height stay 0 until onMeasure runs, so refresh here and any refresh before the
     * first measure add no views; the first measure builds them.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reusedPool = new HashMap<Integer, LinkedList<View>>();
        init(attrs);
        refresh(0);
    }

    public void setAdapter(BaseScrollAdapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * If the size is not yet known, refresh returns without scrolling, and the first onMeasure
     * rebuilds at the current scrollX instead of initScrollX.
     */
    public void setAdapter(BaseScrollAdapter adapter, int initScrollX) {
        this.adapter = adapter;
        refresh(initScrollX);
    }

    public int getRealWidth() {
        return width;
    }

    public int getRealHeight() {
        return height;
    }

    /**
     * Animates from the current scroll to oftX over dur milliseconds; a target of 0 or below is
     * ignored.
     */
    public void setPosX(int oftX, int dur) {
        if (oftX > 0) {
            scroller.startScroll(getScrollX(), 0, oftX - getScrollX(), 0, dur);
            status = MOVING;
            computeScroll();
        }
    }

    /**
     * 设置是否分页模式,即滑动到半个页面就吸附到下个页
     *
     * @param pageEnabled 设置是否分页模式,即滑动到半个页面就吸附到下个页
     * @throws IllegalArgumentException 如果里面存在宽度不同的item
     */
    public void setPageEnabled(boolean pageEnabled) {
        // The check runs and can throw before the flag changes, even when disabling. It needs an
        // adapter and every item exactly one viewport wide, so before the first measure (width 0)
        // any non-empty adapter throws.
        checkForPageEnabledSet();
        this.pageEnabled = pageEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                status = CHECK_DRAG;
                lastX = x;
                lastY = y;
                // Recorded here because once this view intercepts, onTouchEvent never receives the
                // ACTION_DOWN.
                orgX = getScrollX();
                orgY = 0.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (status == CHECK_DRAG) {
                    acquireVelocityTracker(ev);
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    // Distances are from the down point: 12 px across and 5 px down intercepts;
                    // equal distances do not.
                    if (dx > dy) {
                        intercept = true;
                        status = DRAG;
                    }
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                acquireVelocityTracker(ev);
                if (status == CHECK_DRAG) {
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    if (dx > dy)
                        status = DRAG;
                } else if (status == DRAG) {
                    // Without paging, content moves 1.5 times the finger distance. For example,
                    // orgX 100 with the finger 40 px left of its down point gives 100 + 60 = 160;
                    // with paging it moves one to one, giving 140.
                    float ratio = pageEnabled ? 1.0f : 1.5f;
                    int newOftX = (int) (orgX + (lastX - x) * ratio);
                    // Clamps the drag to the range from 0 to the total width minus the viewport
                    // width.
                    if (newOftX <= 0) {
                        scrollTo(0, 0);
                    } else if (newOftX >= getScrollWidth() - width) {
                        scrollTo(getScrollWidth() - width, 0);
                    } else
                        scrollTo(newOftX, 0);

                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Restarts the gesture from the current position; this also leaves MOVING, so
                // computeScroll stops applying any running animation.
                status = CHECK_DRAG;
                orgX = getScrollX();
                lastX = x;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int xVelocity = 0;
                if (velocityTracker != null) {
                    // Units of 1000 give the velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    xVelocity = (int) velocityTracker.getXVelocity();
                }
                if (status == DRAG) {
                    // Releases at 560 px/s or slower snap when paging is on and stop in place
                    // otherwise.
                    if (Math.abs(xVelocity) > 560) {
                        // Content scrolls against the finger at two thirds of its speed: a finger
                        // at -900 px/s gives a scroll velocity of 600, so scrollX grows.
                        int velX = -xVelocity * 2 / 3;
                        // A negative velocity means the finger moved left, toward later items.
                        if (xVelocity < 0) {
                            if (pageEnabled) {
                                if (getScrollX() < getScrollWidth() - width) {
                                    // Snaps forward to the next page start: width 500 and scrollX
                                    // 730 give num 1 and destX 1000. Nothing starts when already
                                    // at the end.
                                    int num = getScrollX() / width;
                                    int destX = (num + 1) * width;
                                    //判断滚动的距离如果超出来的话让其不再超出
                                    if (destX > adapter.getViewOffsetPosition(adapter.getCount(), this) - width) {
                                        destX = adapter.getViewOffsetPosition(adapter.getCount(), this);
                                    }
                                    scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, endDur);
                                }
                            } else {
                                int maxScrollX = getScrollWidth() - width;
                                // Bounded between the current position and the maximum scroll, so
                                // a forward fling never moves back.
                                scroller.fling(getScrollX(), 0, velX, 0, getScrollX(),
                                        maxScrollX, 0, 0);
                            }
                        } else {
                            if (pageEnabled) {
                                // Snaps back to the start of the current page: scrollX 730 with
                                // width 500 gives destX 500.
                                int num = getScrollX() / width;
                                int destX = num * width;
                                scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, endDur);
                            } else
                                scroller.fling(getScrollX(), 0, velX, 0, 0, getScrollX(), 0, 0);
                        }
                        // MOVING must be set first, since computeScroll only steps while MOVING;
                        // the direct call applies the first step now.
                        status = MOVING;
                        computeScroll();
                    } else {
                        if (pageEnabled) {
                            int num = getScrollX() / width;
                            int offset = getScrollX() - num * width;
                            // Half-page rule with width 500: scrollX 780 gives offset 280, which
                            // is at least 250, so it snaps to 1000; scrollX 700 gives offset 200
                            // and snaps back to 500.
                            if (offset >= width / 2) {
                                int destX = (num + 1) * width;
                                scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, endDur);
                            } else {
                                scroller.startScroll(getScrollX(), 0, num * width - getScrollX(),
                                        0, endDur);
                            }
                            status = MOVING;
                            computeScroll();
                        } else {
                            status = IDLE;
                            releaseVelocityTracker();
                        }
                    }
                } else {
                    // Reached by taps and mostly vertical gestures that never entered DRAG.
                    status = IDLE;
                    releaseVelocityTracker();
                }
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {


        if (status == MOVING) {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidate();
            } else {
                if (onScrollListener != null)
                    onScrollListener.onPageSelected(scroller.getCurrX() / width);

                status = IDLE;
            }
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private void init(final AttributeSet attrs) {
        // The linear interpolator keeps snaps and flings at a constant speed.
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setClickable(true);

    }

    private void acquireVelocityTracker(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        checkForAdapter();
        if (l != oldl) {
            handleOnScroll(l, l > oldl);
        }
    }

    /**
     * 滚动时回收隐藏的视图并补全可见的view
     *  @param scroll 滚动的距离
     * @param isLeft 是否向左滑动
     */
    private void handleOnScroll(int scroll, boolean isLeft) {
        checkForAdapter();
        if (scroll != 0) {
            recycleInvisibleViews(scroll, isLeft);
            drawVisibleViews(scroll, isLeft);
        }
    }

    /**
     * 回收隐藏的view对象
     *
     * @param scroll 滚动的距离
     * @param isLeft 是否向左滑动
     */
    private void recycleInvisibleViews(int scroll, boolean isLeft) {
        //向最左侧滑动
        if (isLeft) {
            // Scroll grew, so children are dropped from the left end; an index outside the adapter
            // range, such as the default -1, ends the pass.
            while (getChildCount() > 0) {
                View v = getChildAt(0);
                LayoutParams lParams = (LayoutParams) v.getLayoutParams();
                if (lParams == null) {
                    throw new IllegalArgumentException("HorizontalListView child view must has LayoutParams.");
                }
                int index = lParams.index;
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                // The leftmost children are dropped while their right edge is at or left of scroll:
                // an item spanning 0–500 goes when scroll reaches 500.
                if (adapter.getViewOffsetPosition(index + 1, this) <= scroll) {
                    // Removed without requesting layout, reported to the adapter, then pooled
                    // under its view type for later reuse.
                    removeViewInLayout(v);
                    adapter.removeView(index, this, v);
                    LinkedList<View> list = reusedPool.get(adapter.getViewType(index));
                    if (list == null) {
                        list = new LinkedList<View>();
                        reusedPool.put(adapter.getViewType(index), list);
                    }
                    list.add(v);
                } else {
                    break;
                }
            }
        } else {
            //向最右侧滑动
            while (getChildCount() > 0) {
                // Scroll shrank, so children are dropped from the right end.
                View v = getChildAt(getChildCount() - 1);
                LayoutParams lParams = (LayoutParams) v.getLayoutParams();
                if (lParams == null) {
                    throw new IllegalArgumentException("HorizontalListView child view must has LayoutParams.");
                }
                int index = lParams.index;
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                // The rightmost children are dropped while their left edge is at or beyond the right
                // edge of the viewport.
                if (adapter.getViewOffsetPosition(index, this) >= width + scroll) {
                    removeViewInLayout(v);
                    adapter.removeView(index, this, v);
                    LinkedList<View> list = reusedPool.get(adapter.getViewType(index));
                    if (list == null) {
                        list = new LinkedList<View>();
                        reusedPool.put(adapter.getViewType(index), list);
                    }
                    list.add(v);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 刷新view 重新展示
     *
     * @param scroll 需要滚动的距离
     */
    public void refresh(int scroll) {
        // Does nothing without an adapter or a known size. addViewsFromScroll removes all children
        // and rebuilds them at the given scroll.
        if (adapter == null || width <= 0 || height <= 0) {
            return;
        }
        refreshInternal();
        reusedPool.clear();
        addViewsFromScroll(scroll);
    }

    /**
     * 展示可见view对象
     *
     * @param scroll 滚动的距离
     * @param isLeft 是否向左滑动
     */
    private void drawVisibleViews(int scroll, boolean isLeft) {
        //滑动到最左侧
        if (isLeft) {
            // Appends items after the last child while their left edge is below width plus scroll.
            // With width 500 and scroll 600, items starting before 1100 are added. With no
            // children, nothing is added; only refresh fills an empty view.
            while (getChildCount() > 0) {
                View v = getChildAt(getChildCount() - 1);
                LayoutParams lParams = (LayoutParams) v.getLayoutParams();
                if (lParams == null) {
                    throw new IllegalArgumentException("HorizontalListView child view must has LayoutParams.");
                }
                int index = lParams.index + 1;
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                // The next items are added while their left edge is still inside the viewport.
                if (adapter.getViewOffsetPosition(index, this) < width + scroll) {
                    // Null when the pool has no view of this type; the adapter then gets null as
                    // its view to reuse.
                    View back = getFreeView(adapter.getViewType(index));
                    View view = adapter.getView(index, this, back);
                    if (view == null) {
                        throw new IllegalArgumentException("drawVisibleViews can not be returned null getView.");
                    }
                    // A pooled view keeps its old LayoutParams, so every field is rewritten for
                    // the new index.
                    LayoutParams rl = (LayoutParams) view.getLayoutParams();
                    if (rl == null) {
                        rl = new LayoutParams(0, 0);
                    }
                    rl.posX = adapter.getViewOffsetPosition(index, this);
                    rl.width = adapter.getViewOffsetPosition(index + 1, this) - adapter.getViewOffsetPosition(index, this);
                    rl.height = height;
                    rl.index = index;
                    // Added with layout requests suppressed, so the view is measured and laid out
                    // right here at its content position.
                    addViewInLayout(view, -1, rl, true);
                    view.measure(MeasureSpec.makeMeasureSpec(rl.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    view.layout(adapter.getViewOffsetPosition(index, this), 0, adapter.getViewOffsetPosition(index + 1, this), height);

                } else {
                    break;
                }
            }
        } else {
            //滑动到最右侧
            while (getChildCount() > 0) {
                // Inserts items before the first child, at position 0, so children stay ordered by
                // index.
                View v = getChildAt(0);
                LayoutParams lParams = (LayoutParams) v.getLayoutParams();
                if (lParams == null) {
                    throw new IllegalArgumentException("HorizontalListView child view must has LayoutParams.");
                }
                int index = lParams.index - 1;
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                // The previous items are added while their right edge is still right of scroll.
                if (adapter.getViewOffsetPosition(index + 1, this) > scroll) {
                    View back = getFreeView(adapter.getViewType(index));
                    View view = adapter.getView(index, this, back);
                    if (view == null) {
                        throw new IllegalArgumentException("drawVisibleViews can not be returned null getView.");
                    }
                    LayoutParams rl = (LayoutParams) view.getLayoutParams();
                    if (rl == null) {
                        rl = new LayoutParams(0, 0);
                    }
                    rl.posX = adapter.getViewOffsetPosition(index, this);
                    rl.width = adapter.getViewOffsetPosition(index + 1, this) - adapter.getViewOffsetPosition(index, this);
                    rl.height = height;
                    rl.index = index;
                    addViewInLayout(view, 0, rl, true);
                    view.measure(MeasureSpec.makeMeasureSpec(rl.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    view.layout(adapter.getViewOffsetPosition(index, this), 0, adapter.getViewOffsetPosition(index + 1, this), height);

                } else {
                    break;
                }
            }
        }
    }

    /**
     * Takes the oldest pooled view of this type, or returns null.
     */
    private View getFreeView(int type) {
        View view = null;

        if (reusedPool.size() > 0) {
            List<View> vList = reusedPool.get(type);
            if (vList != null && vList.size() > 0) {
                view = vList.remove(0);
            }
        }

        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        // Views built from XML take their size from the parent's spec, and build their children
        // once it is known or changes. Manually created ones keep their constructor size.
        if (!isManualCreate) {//不是手动创建出来的，用的是看到的控件的宽和高
            // The first measure changes the size from 0, so the children are built then; a later
            // resize rebuilds them at the current scroll.
            boolean sizeChanged = width != sizeW || height != sizeH;
            width = sizeW;
            height = sizeH;
            if (sizeChanged) {
                refresh(getScrollX());
            }
        }
        // Children are measured through their LayoutParams against the exact viewport size.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * Checks that every item is exactly one viewport wide; an empty adapter passes.
     */
    private void checkForPageEnabledSet() {
        if (adapter == null) {
            throw new IllegalArgumentException("The adapter can not be null.");
        }
        int num = adapter.getCount();
        for (int i = 0; i < num; i++) {
            int w = adapter.getViewOffsetPosition(i + 1, this)
                    - adapter.getViewOffsetPosition(i, this);
            if (w != width)
                throw new IllegalArgumentException(
                        "The pageenabed h listview must have same width!");
        }
    }

    private void checkForAdapter() {
        if (adapter == null)
            throw new IllegalArgumentException("The adapter can not be null.");
    }

    /**
     * 填充屏幕大小的child view进入group里面
     *
     * @param scroll 滚动的距离
     */
    private void addViewsFromScroll(int scroll) {
        checkForAdapter();
        removeAllViews();
        reusedPool.clear();
        if (adapter.getCount() == 0) {
            return;
        }
        int startIndex = 0;
        // Starts at the first item whose right edge is past scroll. If no item is, startIndex
        // stays 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getViewOffsetPosition(i + 1, this) > scroll) {
                startIndex = i;
                break;
            }
        }
        //一屏幕以内的view都要创建出来
        for (int i = startIndex; i < adapter.getCount()
                && adapter.getViewOffsetPosition(i, this) < width + scroll; i++) {
            View view = adapter.getView(i, this, null);
            if (view == null) {
                throw new IllegalArgumentException("drawVisibleViews can not be returned null getView.");
            }
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            LayoutParams rl = new LayoutParams(adapter.getViewOffsetPosition(i
                    + 1, this)
                    - adapter.getViewOffsetPosition(i, this), height);
            rl.posX = adapter.getViewOffsetPosition(i, this);
            rl.index = i;
            view.setLayoutParams(rl);
            addViewInLayout(view, -1, rl, true);
        }
        // Scrolls last, so onScrollChanged finds the children already matching this position.
        scrollTo(scroll, 0);
    }

    private void refreshInternal() {
        checkForAdapter();
    }

    /**
     * @return 滚动宽度
     */
    private int getScrollWidth() {
        checkForAdapter();
        return adapter.getViewOffsetPosition(adapter.getCount(), this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            View vChild = getChildAt(i);
            LayoutParams lParams = (LayoutParams) vChild.getLayoutParams();
            if (lParams == null) {
                throw new IllegalArgumentException("HorizontalListView child view must has LayoutParams.");
            }
            vChild.layout(lParams.posX, 0, lParams.posX + lParams.width, lParams.height);
        }
    }

    /**
     * 用于特殊标记布局子view的位置
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int posX;// 用于标记view在本控件中的X轴位置
        public int index = -1;// 用于标记view的在adapter中的index

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
