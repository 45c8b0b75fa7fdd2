/*
 * A horizontal slider whose thumb ImageView is placed by its left margin. Positions 0..maxValue
 * map linearly onto margins between minThumbMargin and maxThumbMargin, which come from the thumb
 * and slider widths in onGlobalLayout. Real placement, and the restoring of saved state, therefore
 * wait for that callback. A drag moves the margin within the physical range and within
 * minPixel..maxPixel, which come from minPosition and maxPosition. It reports onPositionSet while
 * moving and both callbacks on release. setPosition clips to 0..maxValue and calls onPositionSet
 * before onPositionChanged.
 */
package org.ixvatec.violinpracticepartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import res.Ids;
import res.LayoutIds;
import res.Styleables;

public class Slider extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    static class SliderSavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<SliderSavedState> CREATOR = new Parcelable.Creator<SliderSavedState>() {
            @Override
            public SliderSavedState createFromParcel(Parcel source) {
                return new SliderSavedState(source);
            }

            @Override
            public SliderSavedState[] newArray(int size) {
                return new SliderSavedState[size];
            }
        };
        /**
         * Only the position is saved; the limits and maxValue are not.
         */
        int savedPosition;

        SliderSavedState(Parcelable superState) {
            super(superState);
        }

        private SliderSavedState(Parcel in) {
            super(in);
            this.savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedPosition);
        }

    }

    public interface SliderListener {
        void onPositionChanged(int newPos, boolean userModified);

        void onPositionSet(int newPos);
    }

    private boolean dragging;
    private int initialPosition;
    /**
     * Raw x band in which touch-downs are rejected; while both are 0 the band is empty.
     */
    private int ignoreStart;
    private int ignoreEnd;
    private ImageView thumb;
    private SliderListener sliderListener;
    private int maxValue;
    private int position;
    private int minPosition;
    /**
     * minPosition and maxPosition are allowed positions narrower than 0..maxValue; dragging
     * honours them through minPixel and maxPixel.
     */
    private int maxPosition;
    /**
     * Thumb margins cannot be computed until the views have sizes, so the first layout places the
     * thumb.
     */
    private boolean needsInitialLayout = true;
    private boolean needsRestore = false;
    private ViewGroup.MarginLayoutParams thumbParams;
    private int thumbLeftMargin;
    private int pendingPosition;

    private int minThumbMargin;

    private int maxThumbMargin;
    private int maxPixel;
    private int minPixel;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Slider);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutIds.slider, this);
        thumb = (ImageView) findViewById(Ids.slider_icon);
        if (a.hasValue(Styleables.Slider_sliderIcon)) {
            thumb.setImageDrawable(a.getDrawable(Styleables.Slider_sliderIcon));
        }
        if (a.hasValue(Styleables.Slider_imageDescription)) {
            thumb.setContentDescription(a.getText(Styleables.Slider_imageDescription));
        }
        initialPosition = a.getInt(Styleables.Slider_initialPosition, 0);
        maxValue = a.getInt(Styleables.Slider_maxValue, 9);
        maxPosition = maxValue;
        minPosition = 0;
        position = initialPosition;
        a.recycle();
        thumbParams = (ViewGroup.MarginLayoutParams) thumb.getLayoutParams();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private int positionFromMargin() {
        // Inverse of marginForPosition, truncated. Example: margins 10..210, maxValue 9 and margin
        // 110 give 100/200 * 9 = 4.5, which becomes 4.
        return (int) ((thumbLeftMargin - minThumbMargin) / (double) (maxThumbMargin - minThumbMargin) * maxValue);
    }

    private boolean isOverThumb(int x, int y) {
        int[] thumbScreenPosition = new int[2];
        thumb.getLocationOnScreen(thumbScreenPosition);
        int thumbLeft = thumbScreenPosition[0];
        int thumbTop = thumbScreenPosition[1];

        // Accepts touches within 20 pixels of the thumb's screen bounds on every side.
        return thumbLeft - 20 < x && thumbLeft + thumb.getWidth() + 20 > x && thumbTop - 20 < y
                && thumbTop + thumb.getHeight() + 20 > y;
    }

    private int marginForPosition(int newPos) {
        // Position 0 gives minThumbMargin and maxValue gives maxThumbMargin. Example: position 3
        // of 9 over margins 10..210 gives (int)(200/3) + 10 = 76.
        return (int) ((newPos / (double) maxValue) * (maxThumbMargin - minThumbMargin)) + minThumbMargin;
    }

    private int getLayoutScreenLeft() {
        int[] myScreenPosition = new int[2];
        getLocationOnScreen(myScreenPosition);
        int left = myScreenPosition[0];
        return left;
    }

    private void setThumbLeftMargin(int x) {
        thumbLeftMargin = x;
        thumbParams.leftMargin = x;
        thumb.setLayoutParams(thumbParams);
    }

    public void notifyPositionChanged(int position, boolean userModified) {
        if (sliderListener != null) {
            sliderListener.onPositionChanged(position, userModified);
        }
    }

    public void notifyPositionSet(int position) {
        if (sliderListener != null) {
            sliderListener.onPositionSet(position);
        }
    }

    /**
     * Before the first layout both margins are 0, so this records the position and notifies but
     * puts the thumb at margin 0.
     */
    public void setPosition(int newPos, boolean userModified) {
        // clip
        if (newPos > maxValue) {
            newPos = maxValue;
        }
        if (newPos < 0) {
            newPos = 0;
        }
        setThumbLeftMargin(marginForPosition(newPos));
        position = newPos;
        notifyPositionSet(newPos);
        notifyPositionChanged(newPos, userModified);
    }

    /*
     * Event Overrides
     */

    @Override
    public void onGlobalLayout() {
        // Example: a 40-pixel thumb in a 300-pixel slider gives min = 13 and max = 13 + 300 - 68 =
        // 245.
        minThumbMargin = (int) (thumb.getWidth() * 0.345);
        maxThumbMargin = minThumbMargin + getWidth() - (int) (thumb.getWidth() * 1.7);
        if (needsInitialLayout) {
            // Re-applies the constructor-time position now that the margins are known; listeners
            // fire with userModified false.
            setPosition(position, false);
            needsInitialLayout = false;
            maxPixel = marginForPosition(maxPosition);
            minPixel = marginForPosition(minPosition);
        }
        if (needsRestore) {
            needsRestore = false;
            // Deferred from onRestoreInstanceState because the margins only exist once layout has
            // run.
            setPosition(pendingPosition, false);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SliderSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SliderSavedState savedState = (SliderSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        needsRestore = true;
        pendingPosition = savedState.savedPosition;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SliderSavedState ss = new SliderSavedState(superState);
        ss.savedPosition = position;
        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            // Returning false for a down outside the thumb lets the parent handle the gesture.
            if (event.getRawX() > ignoreStart && event.getRawX() < ignoreEnd) {
                return false;
            }
            if (isOverThumb((int) event.getRawX(), (int) event.getRawY())) {
                dragging = true;
                return true;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                return false;
            }
            int left = getLayoutScreenLeft();

            // Centres the thumb under the finger: the finger's x relative to the slider's screen
            // left, minus half the thumb width.
            int newMargin = (int) (event.getRawX() - left) - thumb.getWidth() / 2;
            if (newMargin < minThumbMargin) {
                newMargin = minThumbMargin;
            }
            if (newMargin > maxThumbMargin) {
                newMargin = maxThumbMargin;
            }
            // Applied after the physical clamps, so the minPosition and maxPosition bounds win.
            if (newMargin < minPixel) {
                newMargin = minPixel;
            }
            if (newMargin > maxPixel) {
                newMargin = maxPixel;
            }
            setThumbLeftMargin(newMargin);
            position = positionFromMargin();
            // During a drag only onPositionSet fires; onPositionChanged waits for the release.
            notifyPositionSet(position);

            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
            dragging = false;

            position = positionFromMargin();
            // Snaps the thumb to the exact margin of the truncated position and fires both
            // callbacks as user-modified.
            setPosition(position, true);
            return true;
        }
        return false;
    }

    /**
     * Widens maxPosition back to the full range; minPosition is kept.
     */
    public void setMax(int max) {
        maxValue = max;
        maxPosition = max;
    }

    public void setMaxPosition(int newMax) {
        this.maxPosition = newMax;
        maxPixel = marginForPosition(maxPosition);
        // Pulling the position inside the new limit goes through setPosition, so listeners fire.
        if (position > maxPosition) {
            setPosition(maxPosition, false);
        }
    }

    public void setMinPosition(int newMin) {
        this.minPosition = newMin;
        minPixel = marginForPosition(minPosition);
        if (position < minPosition) {
            setPosition(minPosition, false);
        }
    }

    public int getPosition() {
        return this.position;
    }

    public int getSliderWidth() {
        return thumb.getWidth();
    }

    public void setDrawable(Drawable drawable) {
        thumb.setImageDrawable(drawable);

    }

    public void setSliderListener(SliderListener l) {
        sliderListener = l;
    }

}
