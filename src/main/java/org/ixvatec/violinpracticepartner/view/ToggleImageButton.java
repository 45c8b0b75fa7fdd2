/*
 * An ImageButton that switches between a checked image and description and an alternate image and
 * unchecked description. The checked pair is whatever src and contentDescription the button was
 * inflated with. A release inside the bounds toggles it and notifies the listener. setCheckedState
 * with byUser false changes the state silently. With useAlpha, the alternate image is drawn at
 * alpha 125 and the checked one at 255.
 */
package org.ixvatec.violinpracticepartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import res.Styleables;

public class ToggleImageButton extends ImageButton {

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked);
    }

    private Drawable altDrawable;
    private String checkedDescription;

    private OnCheckedChangeListener checkedListener;

    private Drawable checkedDrawable;
    private boolean checked;

    private boolean useAlpha;

    private String uncheckedDescription;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ToggleImageButton);
        // Starts checked unless the layout says otherwise.
        checked = a.getBoolean(Styleables.ToggleImageButton_checked, true);
        altDrawable = a.getDrawable(Styleables.ToggleImageButton_altIcon);
        uncheckedDescription = a.getString(Styleables.ToggleImageButton_uncheckedDescription);
        useAlpha = a.getBoolean(Styleables.ToggleImageButton_useAlpha, false);
        a.recycle();
        // Read after the super constructor has applied src and contentDescription, which become
        // the checked appearance.
        checkedDrawable = getDrawable();
        checkedDescription = (String) getContentDescription();
        updateAppearance();
    }

    private void updateAppearance() {
        if (checked) {
            setImageDrawable(checkedDrawable);
            if (checkedDrawable != null && useAlpha) {
                checkedDrawable.setAlpha(255);
            }
            setContentDescription(checkedDescription);
        } else {
            setImageDrawable(altDrawable);
            if (altDrawable != null && useAlpha) {
                altDrawable.setAlpha(125);
            }
            setContentDescription(uncheckedDescription);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
            // a release outside the button cancels the click
            if (isEnabled() && event.getX() >= 0 && event.getX() < getWidth()
                    && event.getY() >= 0 && event.getY() < getHeight()) {
                // Toggles before passing the event on, so a click listener run by the superclass
                // sees the new state.
                toggle();
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    public void setAltImageResource(int imageResourceId) {
        // Shown at once only while unchecked; otherwise it waits for the next toggle.
        altDrawable = getResources().getDrawable(imageResourceId);
        if (!checked) {
            updateAppearance();
        }
    }

    @Override
    public void setImageResource(int imageResourceId) {
        super.setImageResource(imageResourceId);
        // Replaces the checked image. If the button is unchecked, updateAppearance shows the
        // alternate image again in place of the one super just set.
        checkedDrawable = getResources().getDrawable(imageResourceId);
        updateAppearance();
    }

    private void toggle() {
        setChecked(!checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Always notifies the listener, even when the state does not change.
        setCheckedState(checked, true);
    }

    public void setCheckedState(boolean check, boolean byUser) {
        this.checked = check;
        updateAppearance();
        if (byUser && checkedListener != null) {
            checkedListener.onCheckedChanged(this, checked);
        }

    }

    /* Public API */

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

}
