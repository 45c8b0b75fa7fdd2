/*
 * Animates a view between zero height and its natural height by rewriting layoutParams.height on
 * each frame. When expanding, the constructor measures the view at its parent's exact width with
 * unbounded height, then sets its height to 0 and makes it visible; when collapsing, it starts
 * from the current height. On the last frame the static setters take over, giving WRAP_CONTENT
 * when expanded and GONE when collapsed.
 */
package org.ixvatec.violinpracticepartner.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height, so its bottom edge moves; the caller sets duration and interpolator.
 */
public class ExpandingAnimation extends Animation {

    public enum Direction { BOTTOM }

    private final View view;
    private final Direction direction;
    private final boolean expand;
    private final int height;

    public ExpandingAnimation(View view, Direction direction, boolean expand) {
        this.view = view;
        this.direction = direction;
        this.expand = expand;
        if (expand) {
            // The parent must already be laid out, because its width fixes the wrapped height that
            // is measured.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            height = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Ending through the setters leaves the view at WRAP_CONTENT rather than a fixed pixel
        // height, or GONE.
        if (interpolatedTime >= 1) {
            if (expand) setExpandedState(view, direction);
            else setCollapsedState(view, direction);
            return;
        }
        // Example: height 200 collapsing at interpolatedTime 0.25 gives (int)(200 × 0.75) = 150
        // px.
        view.getLayoutParams().height = (int) (height * (expand ? interpolatedTime : 1 - interpolatedTime));
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the animation changes the view's size.
        return true;
    }

    public static void setExpandedState(View view, Direction direction) {
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setVisibility(View.VISIBLE);
        view.requestLayout();
    }

    public static void setCollapsedState(View view, Direction direction) {
        view.setVisibility(View.GONE);
    }
}
