/*
 * A RelativeLayout that animates itself open or shut toward its bottom edge through
 * ExpandingAnimation. The expanded flag starts from the view's visibility and is flipped as each
 * animation starts, not when it ends, so isExpanded reports the target state while an animation is
 * running. Before a new animation starts, toggle calls finishAnimation, which applies the end
 * state the running animation was heading for. Either finishAnimation or the animation listener
 * clears the animating flag.
 */
package org.ixvatec.violinpracticepartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import res.Styleables;

/**
 * Extension of RelativeLayout with a simple expanding/collapsing animation to and from the bottom.
 */
public class ExpandingRelativeLayout extends RelativeLayout {
    /**
     * Set just before startAnimation and cleared by onAnimationEnd or by finishAnimation.
     */
    private boolean animating = false;
    /**
     * Target state, which can differ from what is on screen while an animation runs.
     */
    private boolean expanded;

    private int duration;
    private float interpolatorFactor;

    public ExpandingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ExpandingRelativeLayout);
        // Falls back to 500 ms and an acceleration factor of 1.4 when the layout gives no values.
        duration = a.getInt(Styleables.ExpandingRelativeLayout_expandDuration, 500);
        interpolatorFactor = a.getFloat(Styleables.ExpandingRelativeLayout_interpolatorFactor, 1.4f);
        a.recycle();
        // A view inflated as GONE or INVISIBLE starts out collapsed.
        expanded = getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when no animation is running. Otherwise, because expanded was already flipped,
     * isExpanded names the state the interrupted animation was moving toward.
     */
    private void finishAnimation() {
        if (!animating) {
            return;
        }
        if (isExpanded()) {
            ExpandingAnimation.setExpandedState(this, ExpandingAnimation.Direction.BOTTOM);
        } else {
            ExpandingAnimation.setCollapsedState(this, ExpandingAnimation.Direction.BOTTOM);
        }
        animating = false;
    }

    /**
     * Collapses if it is currently expanded.
     */
    public void collapse() {
        if (isExpanded()) {
            toggle();
        }
    }

    /**
     * Expands if it is currently collapsed.
     */
    public void expand() {
        if (!isExpanded()) {
            toggle();
        }
    }

    /**
     * Toggle between expanded and collapsed.
     */
    public void toggle() {
        finishAnimation();
        // Built before expanded is flipped, so !isExpanded() is the new state: an expanded view
        // gets a collapsing animation.
        ExpandingAnimation a = new ExpandingAnimation(this, ExpandingAnimation.Direction.BOTTOM, !isExpanded());
        a.setDuration(duration);
        a.setInterpolator(new AccelerateInterpolator(interpolatorFactor));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        animating = true;
        // Flipped before startAnimation, so a toggle that arrives mid-animation reverses from the
        // target state.
        expanded = !expanded;
        startAnimation(a);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isAnimating() {
        return animating;
    }
}
