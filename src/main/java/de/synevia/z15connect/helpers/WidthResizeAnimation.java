/*
 * A view animation that changes a view's layout width step by step toward a target given in dp.
 */
package de.synevia.z15connect.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WidthResizeAnimation extends Animation {
    final int targetWidth;
    final int startWidth;
    View view;

    public WidthResizeAnimation(View view, int targetWidthDP) {
        this.view = view;
        this.targetWidth = (int) SizeHelpers.convertDpToPixel(targetWidthDP, view.getContext());
        // Captured at construction, so the view should already be laid out; otherwise getWidth
        // returns 0 and the animation grows from zero.
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear between the endpoints in interpolated time: start 100 px, target 300 px, time 0.5
        // gives 200 px.
        int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.getLayoutParams().width = newWidth;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Tells the framework that the animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
