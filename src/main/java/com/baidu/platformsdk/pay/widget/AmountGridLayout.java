/*
 * Lays out its children as a grid with a fixed number of equal-width columns, and tracks which one
 * child is highlighted as selected. onMeasure works out each visible child's cell position and
 * stores it in that child's GridLayoutParams. onLayout then only copies those stored values, so
 * the two passes must run in that order. The two setViewClickBg methods repaint every child as
 * selected or unselected and record the selected position, which getSelectIndex returns. They cast
 * each child to TextView.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

public final class AmountGridLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;
    private int columnCount;
    /**
     * Holds the position set by the last setViewClickBg call, or -1 if that call matched no child.
     * It is 0 before any call.
     */
    private int selectedIndex;
    private Context context;

    public AmountGridLayout(Context context, int columnCount, int horizontalSpacing, int verticalSpacing) {
        super(context);
        this.context = context;
        this.columnCount = columnCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * 布局文件中使用：3列，横竖间距各10dp
     */
    public AmountGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.columnCount = 3;
        // Converts 10dp to pixels, rounding to the nearest pixel. At density 2.75 this gives (int)
        // (27.5 + 0.5) = 28.
        this.horizontalSpacing = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        this.verticalSpacing = this.horizontalSpacing;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure sets the measured width from the width spec, and the grid splits that
        // width into columns.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecSize = getMeasuredWidth();
        // The column pitch is cell width plus spacing. Example: width 300, spacing 10, 3 columns
        // gives (300+10)/3 = 103 pitch and 93 cell width.
        int columnPitch = (widthSpecSize + horizontalSpacing) / this.columnCount;
        int itemWidth = columnPitch - horizontalSpacing;
        int childCount = getChildCount();
        int itemHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Children are measured against the parent's full specs, so only their measured height
            // is used. Their width is replaced by the cell width below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
            // Each visible child overwrites this value, so the total height assumes every row is
            // as tall as the last visible child.
            itemHeight = child.getMeasuredHeight();
            // Grid slots come from the raw child index. With 3 columns and a pitch of 103, child 4
            // is in column 1 at left 103, and in row 1 at top = its height + verticalSpacing.
            lp.left = i % this.columnCount * columnPitch;
            lp.top = (i / this.columnCount) * (child.getMeasuredHeight() + verticalSpacing);
            lp.width = itemWidth;

            // Raising the minimum width keeps the child's own content from measuring narrower than
            // its cell.
            child.setMinimumWidth(itemWidth);
        }
        // This is rows times item height plus the gaps between rows. With 3 columns, item height
        // 40 and spacing 10: 7 children give (2+1)*40 + 2*10 = 140, and 6 children give (2-1)*10 +
        // 2*40 = 90.
        int heightSpecSize = childCount % this.columnCount == 0 ? (childCount / this.columnCount - 1)
                * verticalSpacing + childCount / this.columnCount
                * itemHeight : (childCount / this.columnCount + 1)
                * itemHeight + childCount / this.columnCount * verticalSpacing;
        setMeasuredDimension(widthSpecSize, heightSpecSize);

    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
            // Positions come only from the values stored during measure, in this view's own
            // coordinates, so the l and t arguments are not used.
            child.layout(lp.left, lp.top, lp.left + lp.width, lp.top
                    + child.getMeasuredHeight());
        }
    }

    @Override
    protected final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected final boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // Params that fail this check are replaced through generateLayoutParams(LayoutParams) when
        // a child is added. This is why the cast in onMeasure holds.
        return lp instanceof GridLayoutParams;
    }

    public final void setViewClickBg(View view) {
        // A view is matched by identity. If it is not a child, every child is shown unselected and
        // the index stays -1.
        selectedIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView != view) {
                childView
                        .setBackgroundResource(ResourceUtil
                                .getResourceId(
                                        context,
                                        "bdp_paycenter_amount_no_selected_bg",
                                        "drawable"));
                ((TextView) childView).setTextColor(0xFF333333);
            } else {
                selectedIndex = i;
                childView.setBackgroundResource(ResourceUtil.getResourceId(
                        context, "bdp_paycenter_amount_selected_bg", "drawable"));
                ((TextView) childView).setTextColor(0xFFFFFFFF);
            }
        }
    }

    public final void setViewClickBg(int viewIndex) {
        // An index outside 0..childCount-1 leaves every child unselected and the stored index at
        // -1.
        selectedIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (i != viewIndex) {
                childView
                        .setBackgroundResource(ResourceUtil
                                .getResourceId(
                                        context,
                                        "bdp_paycenter_amount_no_selected_bg",
                                        "drawable"));
                ((TextView) childView).setTextColor(0xFF333333);
            } else {
                selectedIndex = i;
                childView.setBackgroundResource(ResourceUtil.getResourceId(
                        context, "bdp_paycenter_amount_selected_bg", "drawable"));
                ((TextView) childView).setTextColor(0xFFFFFFFF);
            }
        }
    }

    public final int getSelectIndex() {
        return selectedIndex;
    }

    @Override
    protected final LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to WRAP_CONTENT in both directions.
        return new GridLayoutParams();
    }

    @Override
    protected final LayoutParams generateLayoutParams(LayoutParams p) {
        return new GridLayoutParams(p);
    }

    @Override
    public final LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    /**
     * left, top and width are package-private. onMeasure writes them and onLayout reads them; they
     * are not taken from XML attributes.
     */
    public static final class GridLayoutParams extends LayoutParams {
        int left;
        int top;
        int width;

        public GridLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GridLayoutParams() {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        public GridLayoutParams(LayoutParams source) {
            super(source);
        }
    }

}
