package games.outgo.drag;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the view being dragged with the finger and, when the finger is lifted, hands it to the
 * drop target under the finger; two fingers also turn and scale the picture of a dragged
 * ImageView about the point between them. A drag is started by a piece through its
 * {@link DragLayer}; the layer passes every touch event here.
 */
public class DragController {
    private final List<DragLayer> mDropTargets = new ArrayList<DragLayer>();
    private final int[] mCoordinates = new int[2];
    private final Rect mRect = new Rect();
    /**
     * The view being moved; null when no drag is in progress.
     */
    private View mDragView;
    private float mLastX;
    private float mLastY;
    /**
     * Distance and angle (degrees) between the first two fingers, and the number of fingers, at the
     * last move.
     */
    private float mLastSpan;
    private float mLastAngle;
    private int mLastCount;

    public DragController(Context context) {
    }

    public void addDropTarget(DragLayer target) {
        mDropTargets.add(target);
    }

    /**
     * Starts moving the view; the point is the finger's position on the screen.
     */
    void startDrag(View v, float screenX, float screenY) {
        mDragView = v;
        mLastX = screenX;
        mLastY = screenY;
        // The drag counts as one finger, so the first one-finger move already moves the view,
        // while a first two-finger move only sets the starting point.
        mLastCount = 1;
    }

    /**
     * Once a drag has started, the layer takes the gesture from its children. A finger lifted before
     * any move drops the view where it is.
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (mDragView != null) {
                    drop(ev.getRawX(), ev.getRawY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        // Returning true while a view is being dragged takes the rest of the gesture from the
        // children.
        return mDragView != null;
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The view follows the point between the fingers; a finger put down or lifted since
                // the last move only sets the new starting point.
                float offsetX = ev.getRawX() - ev.getX();
                float offsetY = ev.getRawY() - ev.getY();
                int count = ev.getPointerCount();
                float x = 0;
                float y = 0;
                for (int i = 0; i < count; i++) {
                    x += ev.getX(i) + offsetX;
                    y += ev.getY(i) + offsetY;
                }
                x /= count;
                y /= count;
                // Only the first two pointers set the span and the angle. A third finger moves the
                // midpoint but does not turn or scale the picture.
                float span = count > 1 ? (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0)) : 0;
                float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0))) : 0;
                if (count == mLastCount) {
                    mDragView.setTranslationX(mDragView.getTranslationX() + x - mLastX);
                    mDragView.setTranslationY(mDragView.getTranslationY() + y - mLastY);
                    // mLastSpan is 0 after a one-finger move, and this check keeps it from being
                    // used as a divisor.
                    if (count > 1 && mLastSpan > 0 && mDragView instanceof ImageView) {
                        ImageView image = (ImageView) mDragView;
                        image.getLocationOnScreen(mCoordinates);
                        // The matrix works inside the image's padding, so the screen point is
                        // converted to the picture's own coordinates.
                        float px = x - mCoordinates[0] - image.getPaddingLeft();
                        float py = y - mCoordinates[1] - image.getPaddingTop();
                        Matrix matrix = new Matrix(image.getImageMatrix());
                        // The scale is the change in span: fingers moving from 100 to 150 px apart
                        // scale the picture by 1.5 about the midpoint.
                        matrix.postScale(span / mLastSpan, span / mLastSpan, px, py);
                        // atan2 gives -180 to 180 degrees, so going from 179 to -179 gives -358,
                        // which turns the picture the same way as +2.
                        matrix.postRotate(angle - mLastAngle, px, py);
                        image.setImageMatrix(matrix);
                    }
                }
                mLastX = x;
                mLastY = y;
                mLastSpan = span;
                mLastAngle = angle;
                mLastCount = count;
                break;
            case MotionEvent.ACTION_UP:
                drop(ev.getRawX(), ev.getRawY());
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    /**
     * The target under the finger keeps the view where it was dropped; dropped outside every target,
     * the view goes back to where the drag started.
     */
    private void drop(float screenX, float screenY) {
        DragLayer target = findDropTarget((int) screenX, (int) screenY);
        if (target != null) {
            target.onDrop(mDragView);
            mDragView = null;
        } else {
            cancelDrag();
        }
    }

    private void cancelDrag() {
        if (mDragView != null) {
            mDragView.setTranslationX(0);
            // Only the position is reset. A picture already turned or scaled keeps its matrix.
            mDragView.setTranslationY(0);
            mDragView = null;
        }
    }

    private DragLayer findDropTarget(int screenX, int screenY) {
        // The target added last is tried first, so it wins where targets overlap.
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DragLayer target = mDropTargets.get(i);
            if (target.isShown()) {
                target.getLocationOnScreen(mCoordinates);
                // Rect.contains leaves out the right and bottom edges.
                mRect.set(mCoordinates[0], mCoordinates[1], mCoordinates[0] + target.getWidth(), mCoordinates[1] + target.getHeight());
                if (mRect.contains(screenX, screenY)) {
                    return target;
                }
            }
        }
        return null;
    }
}
