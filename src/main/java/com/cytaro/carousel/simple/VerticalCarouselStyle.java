/*
 * Holds the layout and animation settings of a vertical carousel. The constructor converts one dp
 * to whole pixels, fills fixed defaults and then applies a preset chosen by style code. After
 * that, setters can override single values and getters expose them. Rotation and translation each
 * carry an enabled flag that the presets set and that setRotation and setTranslate switch on.
 */
package com.cytaro.carousel.simple;

import android.content.Context;
import android.util.TypedValue;

public class VerticalCarouselStyle {

    public final static int NO_STYLE = 0;

    public final static int STYLE_RIGHT_ALIGNED = 2;

    public final static int STYLE_LEFT_ALIGNED = 3;

    public final static int STYLE_RIGHT_ALIGNED_WITH_ROTATION = 4;

    public final static int STYLE_LEFT_ALIGNED_WITH_ROTATION = 5;
    // Alpha
    private float mSetInactiveViewTransparency;
    // Vertical Spacing between views
    private int mSpaceBetweenViews;
    private int mRotation;
    private boolean mRotationEnabled;
    // Unit in Pixels
    private int mTranslate;
    private boolean mTranslatateEnbabled;
    // No of views visible on the vertical carousel at any point of time
    private int mHowManyViews;
    /**
     * Pixels in one dp, truncated by the int cast, so a density of 1.5 gives 1 and a density of 3
     * gives 3; spacing values are multiplied by it.
     */
    private int dip;
    private float mChildSizeRatio;
    private int mAnimationTime;

    public VerticalCarouselStyle(Context context, int style) {
        // Convert to device independent pixels
        dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        mSetInactiveViewTransparency = 1.0f;
        mHowManyViews = 99;
        mChildSizeRatio = 0.6f;
        mAnimationTime = 200;
        // Runs last so the preset can rely on dip already being computed.
        setStyle(style);
    }

    /**
     * Each preset sets spacing, rotation and translation together. An unknown code falls to the
     * default branch, so style 1 behaves like NO_STYLE, with 50 dp spacing and both effects
     * disabled.
     */
    private void setStyle(int style) {
        switch (style) {
            case STYLE_RIGHT_ALIGNED:
                mSpaceBetweenViews = 80 * dip;
                mRotation = 0;
                mRotationEnabled = false;
                // Translation is not scaled by dip, unlike spacing, so it stays 50 pixels on every
                // density; the left-aligned presets use the negative value.
                mTranslate = 50;
                mTranslatateEnbabled = true;
                break;
            case STYLE_LEFT_ALIGNED:
                mSpaceBetweenViews = 80 * dip;
                mRotation = 0;
                mRotationEnabled = false;
                mTranslate = -50;
                mTranslatateEnbabled = true;
                break;
            case STYLE_RIGHT_ALIGNED_WITH_ROTATION:
                mSpaceBetweenViews = 80 * dip;
                mRotation = 30;
                mRotationEnabled = true;
                mTranslate = 50;
                mTranslatateEnbabled = true;
                break;
            case STYLE_LEFT_ALIGNED_WITH_ROTATION:
                mSpaceBetweenViews = 80 * dip;
                mRotation = -30;
                mRotationEnabled = true;
                mTranslate = -50;
                mTranslatateEnbabled = true;
                break;
            case NO_STYLE:
            default:
                mSpaceBetweenViews = 50 * dip;
                mRotation = 0;
                mRotationEnabled = false;
                mTranslate = dip * 0;
                mTranslatateEnbabled = false;
                break;
        }
    }

    public void setInactiveViewTransparency(float alpha) {
        mSetInactiveViewTransparency = alpha;
    }

    public void setSpaceBetweenViews(int spacingInPx) {
        // The argument is multiplied by dip, so 10 on a device with dip 2 stores 20 pixels.
        mSpaceBetweenViews = spacingInPx * dip;
    }

    /**
     * Setting any rotation, zero included, turns rotation on; nothing in this class turns it off
     * again after construction.
     */
    public void setRotation(int rotation) {
        mRotationEnabled = true;
        this.mRotation = rotation;
    }

    public void setTranslate(int translate) {
        mTranslatateEnbabled = true;
        this.mTranslate = translate;
    }

    public boolean setHowManyViews(int howManyViews) {
        // Odd counts are refused and the previous count, 99 by default, is kept; 4 is accepted,
        // while 5 returns false.
        if ((howManyViews % 2) != 0) {
            return false;
        }
        mHowManyViews = howManyViews;
        return true;
    }

    public boolean setChildSizeRation(float ration) {
        if (ration > 1 && ration < 1) {
            return false;
        }
        mChildSizeRatio = ration;
        return true;
    }

    public void setAnimationTime(int timeInMiliseconds) {
        this.mAnimationTime = timeInMiliseconds;
    }

    public float getInactiveViewTransparency() {
        return mSetInactiveViewTransparency;
    }

    public int getSpaceBetweenViews() {
        return mSpaceBetweenViews;
    }

    public int getRotation() {
        return mRotation;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public int getTranslate() {
        return mTranslate;
    }

    public boolean isTranslatateEnbabled() {
        return mTranslatateEnbabled;
    }

    public int getHowManyViews() {
        return mHowManyViews;
    }

    public float getChildSizeRatio() {
        return mChildSizeRatio;
    }

    public int getAnimationTime() {
        return mAnimationTime;
    }
}
