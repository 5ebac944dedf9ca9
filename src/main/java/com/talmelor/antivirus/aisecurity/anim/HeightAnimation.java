/*
 * Animates a view's layout height linearly between two values by rewriting its layout params on
 * each frame.
 */
package com.talmelor.antivirus.aisecurity.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private View view;
    private int startHeight;
    private int heightDelta;    //the change needed to apply in the height

    public HeightAnimation(View view) {
        this.view = view;
    }

    /**
     * Call before the animation starts; otherwise start and delta stay 0 and the view is set to
     * height 0. For example, 100 to 300 stores a delta of 200.
     */
    public void setRange(int startHeight, int endHeight) {
        this.startHeight = startHeight;
        heightDelta = endHeight - startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // At interpolated time 0.5 with start 100 and delta 200 this gives 200; the cast drops any
        // fraction.
        int newHeight = (int)(startHeight + heightDelta * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
