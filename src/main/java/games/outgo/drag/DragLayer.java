package games.outgo.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The layer the puzzle pieces lie in. It passes its touch events to its {@link DragController},
 * which moves a piece once the piece has started a drag, and it is the drop target that keeps a
 * dropped piece at its new place.
 */
public class DragLayer extends MyAbsoluteLayout {
    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A piece's picture turned or scaled by two fingers may reach past its view, which has moved
        // with the drag.
        setClipChildren(false);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    /**
     * Called by a child on the touch that picks it up; returns false when the layer has no controller
     * yet.
     */
    public boolean startDrag(View v, MotionEvent ev) {
        if (mDragController == null) {
            return false;
        }
        // The drag starts from screen coordinates, so a later move can be compared with it even
        // though the view itself moves.
        mDragController.startDrag(v, ev.getRawX(), ev.getRawY());
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no controller yet, the children keep every touch.
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onTouchEvent(ev);
    }

    /**
     * The distance the view was moved becomes its position in the layer.
     */
    void onDrop(View v) {
        MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) v.getLayoutParams();
        // For example, lp.x 40 with a translation of 25.6 becomes 66.
        lp.x += Math.round(v.getTranslationX());
        lp.y += Math.round(v.getTranslationY());
        // The translation is cleared together with the new position, so the move is not counted
        // twice.
        v.setTranslationX(0);
        v.setTranslationY(0);
        v.setLayoutParams(lp);
    }
}
