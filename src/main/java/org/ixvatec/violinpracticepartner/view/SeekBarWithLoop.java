/*
 * Combines a SeekBar for the playback position with two Sliders, from and to, that mark a loop
 * range; all three share maxProgress. Each slider's onPositionSet narrows the other slider's range
 * (from sets to's minimum, to sets from's maximum) and pulls the seek progress back inside. Each
 * slider's onPositionChanged goes through updateLoopPoints, which clamps the progress to the range
 * and reports it to the loop listener. A user seek past either end drags that slider along. All
 * SeekBar callbacks are forwarded to the listener set by setOnSeekBarChangeListener.
 */
package org.ixvatec.violinpracticepartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import res.Ids;
import res.LayoutIds;
import res.Styleables;

public class SeekBarWithLoop extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    public interface OnLoopPointsChangedListener {
        void onLoopPointsChanged(int start, int end, boolean userModified);
    }

    public interface OnSliderMovementListener {
        public void onSliderMoved(int x);
    }

    public interface SeekBarOverrideListener {
    }

    private Slider fromSlider;
    private int initialProgress;
    private int lastProgress = -1;
    private OnLoopPointsChangedListener loopPointsListener;
    private OnSliderMovementListener movementListener;
    private int maxProgress;
    private SeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener userSeekListener;
    private Slider toSlider;
    /**
     * Extra top margin, in pixels, added to both sliders' layout params.
     */
    private int thumbMargin;

    public SeekBarWithLoop(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutIds.seekbar_with_loop, this);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.SeekBarWithLoop);
        initialProgress = a.getInt(Styleables.SeekBarWithLoop_initialProgress, 0);
        // Default 99 gives positions 0..99.
        maxProgress = a.getInt(Styleables.SeekBarWithLoop_maxProgress, 99);
        thumbMargin = a.getDimensionPixelSize(Styleables.SeekBarWithLoop_thumbMargin, 0);

        fromSlider = (Slider) findViewById(Ids.from_slider);
        fromSlider.setDrawable(a.getDrawable(Styleables.SeekBarWithLoop_sliderThumb));
        fromSlider.setMax(maxProgress);
        // Set before the slider listeners are attached at 410, so these starting positions neither
        // reach updateLoopPoints nor constrain the other slider here.
        fromSlider.setPosition(0, false);

        toSlider = (Slider) findViewById(Ids.to_slider);
        toSlider.setDrawable(a.getDrawable(Styleables.SeekBarWithLoop_sliderThumb));
        toSlider.setMax(maxProgress);
        toSlider.setPosition(maxProgress, false);

        seekBar = (SeekBar) findViewById(Ids.seekbar);

        seekBar.setProgressDrawable(a.getDrawable(Styleables.SeekBarWithLoop_progressDrawable));
        seekBar.setThumb(a.getDrawable(Styleables.SeekBarWithLoop_thumbDrawable));
        seekBar.setMax(maxProgress);
        seekBar.setProgress(initialProgress);
        a.recycle();

        // Attached after setProgress, so the initial progress is not forwarded to
        // userSeekListener.
        seekBar.setOnSeekBarChangeListener(this);
        fromSlider.setSliderListener(new Slider.SliderListener() {

            @Override
            public void onPositionChanged(int newPos, boolean userModified) {
                // The from slider moved: the new range is its position up to the to slider's
                // current position.
                updateLoopPoints(newPos, toSlider.getPosition(), userModified);
            }

            @Override
            public void onPositionSet(int newPos) {
                // Keeps the to slider from going below the from slider.
                toSlider.setMinPosition(newPos);
                movementListener.onSliderMoved(newPos);
                if (seekBar.getProgress() < newPos) {
                    seekBar.setProgress(newPos);
                }
            }
        });
        toSlider.setSliderListener(new Slider.SliderListener() {
            @Override
            public void onPositionChanged(int newPos, boolean userModified) {
                updateLoopPoints(fromSlider.getPosition(), newPos, userModified);

            }

            @Override
            public void onPositionSet(int newPos) {
                // Keeps the from slider from going above the to slider.
                fromSlider.setMaxPosition(newPos);
                movementListener.onSliderMoved(newPos);
                if (seekBar.getProgress() > newPos) {
                    seekBar.setProgress(newPos);
                }
            }

        });

        // Pushes each slider down by thumbMargin, but only when its params carry margins.
        if (fromSlider.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) fromSlider.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin + thumbMargin, p.rightMargin, p.bottomMargin);
            fromSlider.requestLayout();
        }

        if (toSlider.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) toSlider.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin + thumbMargin, p.rightMargin, p.bottomMargin);
            toSlider.requestLayout();
        }

    }

    /**
     * Pulls progress into [left, right], then reports the range. Because setProgress here is
     * programmatic, the SeekBar calls onProgressChanged with fromUser false, so the sliders are
     * not moved back in turn.
     */
    public void updateLoopPoints(int left, int right, boolean userModified) {
        if (seekBar.getProgress() < left) {
            seekBar.setProgress(left);
        }
        if (seekBar.getProgress() > right) {
            seekBar.setProgress(right);
        }
        if (loopPointsListener != null) {
            loopPointsListener.onLoopPointsChanged(left, right, userModified);
        }
    }

    public void resetSliders() {
        // Runs the full listener chain with userModified false. From goes to 0 first, lowering
        // to's minimum, then to goes to maxProgress, raising from's maximum.
        fromSlider.setPosition(0, false);
        toSlider.setPosition(maxProgress, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean userModified) {
        if (lastProgress != progress) {
          int currentFromPosition = this.fromSlider.getPosition();
          int currentToPosition = this.toSlider.getPosition();
          // Only user seeks stretch the loop. Example: with from at 10 and to at 40, a drag to 55
          // moves the to slider to 55, and the loop becomes 10..55 with userModified true.
          if (userModified) {
              if (progress < currentFromPosition) {
                  moveSlider(progress, this.fromSlider);
              }
              if (progress > currentToPosition) {
                  moveSlider(progress, this.toSlider);
              }
          }
        }
        if (userSeekListener != null) {
            userSeekListener.onProgressChanged(seekBar, progress, userModified);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (userSeekListener != null) {
            userSeekListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (userSeekListener != null) {
            userSeekListener.onStopTrackingTouch(seekBar);
        }
    }

    /* Public API */

    public void moveSlider(int x, Slider slider) {
        // Always marked as user-modified, so the loop listener sees userModified true.
        slider.setPosition(x, true);
    }

    public int getFromPosition() {
        return fromSlider.getPosition();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public int getToPosition() {
        return toSlider.getPosition();
    }

    public void setOnLoopPointsChangedListener(OnLoopPointsChangedListener l) {
        this.loopPointsListener = l;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener theOnSeekBarChangeListener) {
        userSeekListener = theOnSeekBarChangeListener;
    }

    public void setOnSeekBarOverrideListener(SeekBarOverrideListener listener) {
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSliderMovementListener(OnSliderMovementListener movementListener) {
        this.movementListener = movementListener;
    }

}
