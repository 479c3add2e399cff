/*
 * Measures and places children in rows. onMeasure and onLayout apply the same wrap rule, so the
 * measured size matches where the children end up. onMeasure adds up each row's widths and keeps
 * the tallest child of the row, then adds padding and lets resolveSize fit the total to the
 * parent's spec. onLayout walks the children again and places each one inside its margins.
 * Children marked GONE take no space in either pass, and both passes cast child params to
 * MarginLayoutParams.
 */
package com.telrelia.wallpaper.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit in
 * the remaining width. Child margins are honoured.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Without a width limit everything goes in one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        int contentHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured as if it stood alone in a row, with this layout's padding and
            // the child's margins taken from the available width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The lineWidth > 0 test puts a child wider than maxLineWidth on a row of its own,
            // instead of first closing an empty row. Example: with maxLineWidth 300 and children
            // 120, 120, 120, the third gives 360 > 300, so row one closes at 240 and row two
            // starts at 120.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                // Wrap: the finished row adds to the height.
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Rows close only when a wrap happens, so the last open row is added here; with no visible
        // children both values stay 0 and only the padding is left.
        contentWidth = Math.max(contentWidth, lineWidth);
        contentHeight += lineHeight;

        int width = contentWidth + getPaddingLeft() + getPaddingRight();
        int height = contentHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize takes the spec size under EXACTLY, the smaller of content and limit under
        // AT_MOST, and the content size under UNSPECIFIED.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit for wrapping is the actual laid-out width less the right padding.
        int maxRight = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Same wrapping rule as in onMeasure.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                // A new row starts at the left padding and moves down by the tallest height in the
                // row just finished.
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }

            // Margins shift the child inside its slot; left then advances by the child's width
            // plus both margins.
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop,
                    childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets children inflated from XML carry layout_margin values, which both passes read
        // through the cast.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
