/*
 * A rotary knob: the inflated ImageView's image matrix is rotated as the user drags around a pivot
 * at the view's horizontal centre and half the drawable's height. On touch down the angle of the
 * finger around the pivot is stored. Each move rotates by the change in that angle, measured from
 * the rotation held at touch down. rotateTo clamps the rotation to a 136-degree sweep, stores it
 * in currentRadians and reports getValue, an integer from 0 to maxValue, to the listener. A
 * drawable must be set, from the rotateIcon attribute or setImageResource, before layout or touch,
 * since the pivot and offsets read its size.
 */
package org.ixvatec.violinpracticepartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import res.Ids;
import res.LayoutIds;
import res.Styleables;

public class RotateView extends RelativeLayout {

    public interface OnValueChangedListener {
        public void onValueChanged(int newValue);
    }

    private static final double MIN_ANGLE = -66.0;
    private static final double MAX_ANGLE = 66.0;

    /**
     * Span of the upper part of the sweep: MAX_DOWN_DELTA minus MAX_ANGLE, 136 - 66 = 70 degrees.
     */
    private static final double MAX_DOWN_ANGLE = 66 + 4;

    // largest rotation, in degrees, away from the start position
    private static final double MAX_DOWN_DELTA = 136.0;

    /**
     * Matrix degrees at the two clamp ends: minAngle is 66 (delta 0) and maxAngle is -70 (delta
     * 136).
     */
    private double maxAngle;
    private double minAngle;

    private ImageView imageView;
    private Drawable drawable;
    /**
     * Starts at 0 radians, which is 66 degrees into the sweep, so a fresh knob reads maxValue / 2.
     */
    private double currentRadians;
    private double touchStartAngle;
    private int maxValue;

    /**
     * Rotation at touch down; each move computes the new rotation from this value, not from the
     * last move.
     */
    private double startRotation;
    private OnValueChangedListener valueChangedListener;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mapAngle(0) = -0 + 66 = 66, and mapAngle(136) = -136 + 66 = -70.
        minAngle = mapAngle(0);
        maxAngle = mapAngle(MAX_DOWN_DELTA);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutIds.rotate_view, this);
        imageView = (ImageView) findViewById(Ids.rotate_view_image);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.RotateView);
        maxValue = a.getInt(Styleables.RotateView_maxValue, 100);
        if (a.hasValue(Styleables.RotateView_rotateIcon)) {
            drawable = a.getDrawable(Styleables.RotateView_rotateIcon);
            imageView.setImageDrawable(drawable);
        }
        if (a.hasValue(Styleables.RotateView_rotateViewDescription)) {
            imageView.setContentDescription(a.getText(Styleables.RotateView_rotateViewDescription));
        }
        a.recycle();

    }

    private void applyTranslation(Matrix matr) {
        matr.setTranslate(getRotateImageX(), getRotateImageY());
    }

    private double centerX() {
        return getWidth() / 2;
    }

    private double centerY() {
        return drawable.getIntrinsicHeight() / 2;
    }

    /**
     * Inverse of mapAngle: turns matrix degrees into degrees swept from the start, so 66 gives 0,
     * 0 gives 66 and -70 gives 136.
     */
    private double convertAngle(double angle) {
        return (angle + MIN_ANGLE) * -1.0;
    }

    /**
     * Left offset that centres the drawable horizontally inside the ImageView.
     */
    private int getRotateImageX() {
        return imageView.getWidth() / 2 - drawable.getIntrinsicWidth() / 2;
    }

    private int getRotateImageY() {
        return 0;
    }

    private double mapAngle(double deltaDegrees) {
        return -1.0 * deltaDegrees - MIN_ANGLE;
    }

    private double offsetX(double x) {
        return x - centerX();

    }

    private double offsetY(double y) {
        return y - centerY();
    }

    private void onTouchDown(MotionEvent event) {
        // Shifts the touch point to pivot-relative coordinates so that atan2 measures the angle
        // around the pivot.
        beginDrag((float) offsetX(event.getX()), (float) offsetY(event.getY()));
    }

    private void onTouchMove(MotionEvent event) {
        updateDrag((float) offsetX(event.getX()), (float) offsetY(event.getY()));
    }

    private void onTouchUp(MotionEvent event) {
    }

    private void updateImageMatrix() {
        Matrix matr = imageView.getImageMatrix();
        applyTranslation(matr);
        imageView.setImageMatrix(matr);
    }

    private void beginDrag(float x, float y) {
        touchStartAngle = Math.atan2(y, x);
        startRotation = currentRadians;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /*
     * View Overrides
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (imageView == null) {
            return;
        }
        updateImageMatrix();
        // The translation and pivot depend on sizes known only after layout, so the rotation is
        // rebuilt here.
        rotateTo(currentRadians);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, but down, move and up are claimed whatever it returns; returning true
        // on down is what keeps move and up events coming.
        boolean handled = super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(event);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchMove(event);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(event);
            performClick();
            return true;
        }
        return handled;
    }

    public int getValue() {
        // angle runs from 0 to 136. The first 66 degrees map linearly onto 0..split, the last 70
        // onto split..maxValue, and a band of ±0.5 degrees around 66 is pinned to split. With
        // maxValue 100, an angle of 33 gives about 25, truncated toward zero.
        double angle = convertAngle(Math.toDegrees(currentRadians));
        int split = maxValue / 2;
        int value;
        if (angle < MAX_ANGLE - 0.5) {
            // low scale mapping
            value = (int) ((split / MAX_ANGLE * angle));
        } else if (angle > MAX_ANGLE + 0.5) {
            // hi scale mapping
            value = split + (int) ((split / MAX_DOWN_ANGLE * (angle - MAX_ANGLE)));
        } else {
            value = split;
        }

        return value;
    }

    private void notifyValueChanged(int value) {
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(value);
        }
    }

    private void rotateTo(double r) {
        Matrix matr = imageView.getImageMatrix();
        double degrees = Math.toDegrees(r);

        double convertAngle = convertAngle(degrees);
        // Clamps both ways: beyond 66 degrees snaps to minAngle, below -70 snaps to maxAngle.
        if (convertAngle < 0.0) {
            degrees = minAngle;
        }
        if (convertAngle > MAX_DOWN_DELTA) {
            degrees = maxAngle;
        }
        // preTranslate makes the centring offset apply before the rotation, so the image is placed
        // first and then turned about the pivot.
        matr.setRotate((float) degrees, getWidth() / 2, drawable.getIntrinsicHeight() / 2);
        matr.preTranslate(getRotateImageX(), getRotateImageY());

        imageView.setImageMatrix(matr);
        imageView.invalidate();

        // Stores the clamped angle, so dragging past an end leaves currentRadians at the limit.
        currentRadians = Math.toRadians(degrees);
        // Fires on every rotateTo, including layout passes and setImageResource, not only on
        // drags.
        notifyValueChanged(getValue());
    }

    /**
     * Sets the std image for rotation.
     */
    public void setImageResource(int imageResourceId) {
        drawable = getResources().getDrawable(imageResourceId);
        imageView.setImageDrawable(drawable);
        updateImageMatrix();
        rotateTo(currentRadians);
    }

    /*
     * Public API
     */

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    private void updateDrag(float x, float y) {
        double newAngle = Math.atan2(y, x);

        // Example: the touch began at 0.5 rad and is now at 0.2 rad, so deltaAngle is 0.3 and the
        // rotation becomes startRotation - 0.3.
        double deltaAngle = touchStartAngle - newAngle;
        rotateTo(startRotation - deltaAngle);

    }

}
