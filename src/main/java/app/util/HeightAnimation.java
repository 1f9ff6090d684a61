/*
 * Grows or shrinks a view's layout height toward a target. The start height is read once when the
 * animation is built, applyTransformation sets an interpolated height on every frame, and
 * startAnimation sets the duration and attaches the animation to the view.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from its current height to targetHeight.
 */
public class HeightAnimation extends Animation {

    private final View view;
    private final int startHeight;
    private final int targetHeight;

    public HeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        // Read here and not when the animation starts, so build it after the view is laid out;
        // before layout getHeight is 0.
        this.startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: from 100 to 300 at 0.5 gives 200, then requestLayout applies
        // the new height.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    public void startAnimation(int durationMs) {
        setDuration(durationMs);
        view.startAnimation(this);
    }

    /**
     * No-op listener, so callers override only the callbacks they need.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
