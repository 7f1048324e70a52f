package games.outgo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Carousel with the cover-flow look: the item in the middle faces the viewer at full size, the
 * items beside it are smaller and turned towards the middle.
 */
public class CoverFlowCarousel extends Carousel {

    private static final float MAX_ROTATION = 45.0f;
    private static final float ROTATION_PER_ITEM = 45.0f;
    private static final float MIN_SCALE = 0.6f;
    private static final float SCALE_LOSS_PER_ITEM = 0.25f;

    public CoverFlowCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void transformChild(View child, float offset) {
        // Scale drops 0.25 per item of distance: 1 in the middle, 0.75 one item off, and 0.6 from
        // 1.6 items on.
        float scale = Math.max(MIN_SCALE, 1.0f - SCALE_LOSS_PER_ITEM * Math.abs(offset));
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Left items (negative offset) turn by positive degrees; the turn reaches its 45 degree
        // cap at one item away.
        child.setRotationY(Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, -offset * ROTATION_PER_ITEM)));
    }
}
