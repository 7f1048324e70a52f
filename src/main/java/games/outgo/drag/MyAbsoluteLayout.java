/*
 * Lays out children at fixed pixel offsets taken from their layout params and sizes itself to
 * enclose the farthest child plus padding. onMeasure measures every child first, then takes the
 * largest right and bottom edges of the children that are not GONE; onLayout places each such
 * child at its offset from the padding corner, at its measured size. Layout params come from
 * layout_x and layout_y in XML, from explicit values, or from converting other params.
 */
package games.outgo.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that places every child at the x and y of its {@link LayoutParams}, relative to the
 * layout's top-left padding corner (the old absolute layout of the platform).
 */
public class MyAbsoluteLayout extends ViewGroup {

    public MyAbsoluteLayout(Context context) {
        super(context);
    }

    public MyAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;

        // Children are measured before the loop because the loop reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The wanted size is the right and bottom edge of the farthest child.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) child.getLayoutParams();
                // For example, a child at x 40 that measures 100 wide needs 140; with padding of 8
                // on each side, the wanted width becomes 156.
                maxWidth = Math.max(maxWidth, lp.x + child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, lp.y + child.getMeasuredHeight());
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSize lets an exact parent spec win and caps the wanted size at an at-most spec.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) child.getLayoutParams();
                // l and t are ignored because child positions are relative to this layout, not to
                // its parent.
                int childLeft = getPaddingLeft() + lp.x;
                int childTop = getPaddingTop() + lp.y;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MyAbsoluteLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check and are converted by generateLayoutParams(p)
        // when the child is added.
        return p instanceof MyAbsoluteLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Size of the child plus its position in the layout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Changed values take effect only after a new layout pass; DragLayer.onDrop triggers one
         * through setLayoutParams.
         */
        public int x;
        public int y;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Indices 0 and 1 of the TypedArray follow the order of this array, and a missing
            // attribute gives 0.
            TypedArray a = c.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_x, android.R.attr.layout_y});
            x = a.getDimensionPixelOffset(0, 0);
            y = a.getDimensionPixelOffset(1, 0);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Only width and height are copied; x and y stay 0, so a converted child sits at the
            // padding corner.
            super(source);
        }
    }
}
