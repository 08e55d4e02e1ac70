/*
 * An animation that resizes a view's layout height from its current height to a target given in
 * dp. The start height is captured in the constructor, so the view should already be laid out.
 * Each frame sets the interpolated height and requests layout.
 */
package de.synevia.z15connect.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightResizeAnimation extends Animation {

    View view;
    final int targetHeight;
    final int startHeight;

    public HeightResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = (int)SizeHelpers.convertDpToPixel(targetHeight, view.getContext());
        this.startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, a start of 100 px, a target of 300 px and an interpolated time of 0.5 give
        // 200 px.
        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework this animation changes the view's bounds.
        return true;
    }
}
