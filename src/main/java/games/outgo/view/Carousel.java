package games.outgo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A horizontal carousel of the views of an adapter. Every item has the same size; the selected item
 * stands in the middle and is drawn in front of the others. Dragging scrolls the items, a fling
 * scrolls on and stops on an item, a tap brings the tapped item to the middle. The listener hears
 * of every change of the item in the middle, also while scrolling.
 */
public class Carousel extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    /**
     * Duration in ms of the settle scroll after a tap, a slow release or a cancel.
     */
    private static final int SETTLE_DURATION = 300;

    private OnItemSelectedListener mOnItemSelectedListener;
    private int mSelection = 0;
    private int mChildWidth = 100;
    private int mChildHeight = 100;
    /**
     * Distance between the middles of neighbouring items, as a part of the item width; below 1 the
     * items overlap.
     */
    private float mSpacing = 1.0f;
    /**
     * A fling is this many times slower than the finger.
     */
    private int mSlowDownCoefficient = 1;
    /**
     * Distance scrolled in pixels; item i is in the middle at i times the spacing.
     */
    private int mScrollPosition = 0;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    /**
     * This is empty until the first layout; getChildDrawingOrder falls back to natural order
     * whenever the length differs from the child count.
     */
    private Integer[] mDrawingOrder = new Integer[0];
    private final Rect mHitRect = new Rect();

    /**
     * The scroll advances one step per animation frame and stops reposting once the scroller has
     * finished.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollToPosition(mScroller.getCurrX());
                postOnAnimation(this);
            }
        }
    };

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Without this, getChildDrawingOrder is never consulted and the middle item is not drawn
        // in front.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(Adapter adapter) {
        stopScrolling();
        removeAllViews();
        // Every item becomes a child at once, with no view recycling (convertView is null).
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        // The selection resets without calling the listener.
        mSelection = 0;
        mScrollPosition = 0;
    }

    public void setSelection(int position) {
        stopScrolling();
        // The position is clamped to 0..count-1; with no children, min gives -1 and max brings it
        // back to 0. The listener is not called.
        mSelection = Math.max(0, Math.min(position, getChildCount() - 1));
        mScrollPosition = mSelection * getStep();
        positionChildren();
    }

    public int getSelection() {
        return mSelection;
    }

    /**
     * The release velocity is divided by this, so 2 halves the fling speed.
     */
    public void setSlowDownCoefficient(int coefficient) {
        mSlowDownCoefficient = coefficient;
    }

    public void setSpacing(float spacing) {
        mSpacing = spacing;
        sizeChanged();
    }

    public void setChildWidth(int width) {
        mChildWidth = width;
        sizeChanged();
    }

    public void setChildHeight(int height) {
        mChildHeight = height;
        sizeChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * The scroll position is recomputed from the new step, so the selected item stays in the
     * middle.
     */
    private void sizeChanged() {
        stopScrolling();
        mScrollPosition = mSelection * getStep();
        requestLayout();
    }

    /**
     * At least 1 px, so dividing by the step is always safe. For example, width 100 and spacing
     * 0.6 give a step of 60.
     */
    private int getStep() {
        return Math.max(1, Math.round(mChildWidth * mSpacing));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        // The carousel asks for room for one item plus padding; its neighbours lie beyond that
        // width.
        setMeasuredDimension(resolveSize(mChildWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionChildren();
    }

    /**
     * Places the items around the middle of the carousel for the current scroll position and orders
     * them so the one nearest the middle is drawn last.
     */
    private void positionChildren() {
        int count = getChildCount();
        int step = getStep();
        int middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mChildHeight) / 2;
        final float[] offsets = new float[count];
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Example: middle 200, step 60, width 100, scroll 60 place item 1 at 150..250
            // (centred) and item 0 at 90..190.
            int left = middle + i * step - mScrollPosition - mChildWidth / 2;
            child.layout(left, top, left + mChildWidth, top + mChildHeight);
            // The offset is measured in items: 0 for the centred item, -1 for its left neighbour,
            // fractions while scrolling.
            offsets[i] = (i * step - mScrollPosition) / (float) step;
            transformChild(child, offsets[i]);
        }
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Items are sorted by falling distance, so the farthest is drawn first and the
                // nearest last. The sort is stable, so ties keep index order.
                return Float.compare(Math.abs(offsets[b]), Math.abs(offsets[a]));
            }
        });
        mDrawingOrder = order;
        invalidate();
    }

    /**
     * Gives an item its look for its distance from the middle, in items (negative on the left).
     */
    protected void transformChild(View child, float offset) {
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The child count can change before the next layout rebuilds the order.
        if (mDrawingOrder.length != childCount) {
            return i;
        }
        return mDrawingOrder[i];
    }

    private void scrollToPosition(int position) {
        // The valid range is 0..(count-1)*step; with no children it is just 0.
        int max = Math.max(0, (getChildCount() - 1) * getStep());
        mScrollPosition = Math.max(0, Math.min(position, max));
        positionChildren();
        // Example with step 60: position 89 gives round(1.48) = 1, and 90 gives round(1.5) = 2.
        int nearest = Math.max(0, Math.min(Math.round(mScrollPosition / (float) getStep()), getChildCount() - 1));
        // The listener fires only when the middle item changes, including during drags and
        // animated scrolls.
        if (nearest != mSelection) {
            mSelection = nearest;
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(getChildAt(nearest), nearest);
            }
        }
    }

    private void scrollToItem(int position) {
        stopScrolling();
        // The scroll lands exactly on the item, always in SETTLE_DURATION, however far it is.
        mScroller.startScroll(mScrollPosition, 0, position * getStep() - mScrollPosition, 0, SETTLE_DURATION);
        postOnAnimation(mScrollStep);
    }

    private void fling(int velocity) {
        stopScrolling();
        int step = getStep();
        // The fling is bounded to the same range that scrollToPosition clamps to.
        mScroller.fling(mScrollPosition, 0, velocity, 0, 0, Math.max(0, (getChildCount() - 1) * step), 0, 0);
        // The fling ends on the item nearest to where it would stop.
        mScroller.setFinalX(Math.round(mScroller.getFinalX() / (float) step) * step);
        postOnAnimation(mScrollStep);
    }

    private void stopScrolling() {
        mScroller.forceFinished(true);
        // The queued step is removed too, so a stopped scroll cannot move once more.
        removeCallbacks(mScrollStep);
    }

    /**
     * Every gesture belongs to the carousel; the items only show pictures.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means the children never receive touch events.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no items the touch is not consumed, so the parent may handle it.
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                // Moves within the touch slop still count as a tap. mLastX restarts here, so the
                // slop distance itself is not scrolled.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = x;
                    // Once dragging, the parent may not take the gesture over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left scrolls right. Only whole pixels are applied, and
                    // mLastX moves by the same amount, so the fraction carries to the next move.
                    int dx = (int) (mLastX - x);
                    if (dx != 0) {
                        mLastX -= dx;
                        scrollToPosition(mScrollPosition + dx);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity is measured in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) (mVelocityTracker.getXVelocity() / mSlowDownCoefficient);
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        // The sign is flipped because a finger moving left (negative velocity)
                        // must increase the scroll position.
                        fling(-velocity);
                    } else {
                        // mSelection already follows the drag, so a slow release settles on the
                        // item nearest the middle.
                        scrollToItem(mSelection);
                    }
                } else {
                    // A tap without dragging brings the item under the finger to the middle.
                    scrollToItem(itemAt((int) ev.getX(), (int) ev.getY()));
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollToItem(mSelection);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * The frontmost item under the point, or the selected item when none is there.
     */
    private int itemAt(int x, int y) {
        // The loop walks from the end of the drawing order (frontmost first), so where items
        // overlap the one on top is hit.
        for (int i = mDrawingOrder.length - 1; i >= 0; i--) {
            View child = getChildAt(mDrawingOrder[i]);
            child.getHitRect(mHitRect);
            if (mHitRect.contains(x, y)) {
                return mDrawingOrder[i];
            }
        }
        return mSelection;
    }
}
