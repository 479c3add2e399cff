// Stand-in for the swipe-to-load library's layout: it holds a target view with a refresh header
// above it and a load-more footer below it. The header shows while refreshing and the footer while
// loading more; otherwise both are GONE and the target fills the layout. Pulling down while the
// target cannot scroll up starts a refresh, and pulling up while it cannot scroll down starts
// load-more, once the pull passes a fixed distance and is released.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int TRIGGER_DISTANCE_DP = 64;

    private final int touchSlop;
    private final int triggerDistance;
    private View target;
    private View header;
    private View footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;
    private boolean pullingDown;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    public void setTargetView(View target) {
        this.target = target;
        if (target.getParent() != this) {
            addView(target);
        }
    }

    public void setRefreshHeaderView(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header);
    }

    public void setLoadMoreFooterView(View footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        footer.setVisibility(loadingMore ? VISIBLE : GONE);
        addView(footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Turning this on shows the header and calls onRefresh at once in this stub, while the library
     * first scrolls the header into view and calls the listener only when that scroll ends.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (header != null) {
            header.setVisibility(refreshing ? VISIBLE : GONE);
        }
        if (refreshing && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        if (footer != null) {
            footer.setVisibility(loadingMore ? VISIBLE : GONE);
        }
        if (loadingMore && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * Only the finger's distance is tracked in this stub and no view moves during the pull, unlike
     * the library, which slides the target and its header or footer along with the finger.
     */
    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    finishDrag(ev.getY());
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
    }

    private void startDragIfPulled(float y) {
        if (dragging || refreshing || loadingMore) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && !canTargetScroll(-1)) {
            dragging = true;
            pullingDown = true;
        } else if (dy < -touchSlop && !canTargetScroll(1)) {
            dragging = true;
            pullingDown = false;
        }
    }

    private void finishDrag(float y) {
        float dy = y - downY;
        if (pullingDown && dy >= triggerDistance) {
            setRefreshing(true);
        } else if (!pullingDown && -dy >= triggerDistance) {
            setLoadingMore(true);
        }
    }

    private boolean canTargetScroll(int direction) {
        return target != null && target.canScrollVertically(direction);
    }

    private static boolean isActive(View view) {
        return view != null && view.getVisibility() != GONE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int barHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        if (isActive(header)) {
            measureChild(header, widthSpec, barHeightSpec);
            contentHeight -= header.getMeasuredHeight();
        }
        if (isActive(footer)) {
            measureChild(footer, widthSpec, barHeightSpec);
            contentHeight -= footer.getMeasuredHeight();
        }
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer && isActive(child)) {
                child.measure(contentWidthSpec, contentHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        if (isActive(header)) {
            header.layout(left, top, left + header.getMeasuredWidth(), top + header.getMeasuredHeight());
            top += header.getMeasuredHeight();
        }
        if (isActive(footer)) {
            footer.layout(left, bottom - footer.getMeasuredHeight(), left + footer.getMeasuredWidth(), bottom);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer && isActive(child)) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
