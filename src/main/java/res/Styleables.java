/*
 * Re-exports custom view attribute ids from R.styleable. Each int[] lists one view's attributes,
 * and each int is the index of one attribute inside that array. Code passes the array to
 * obtainStyledAttributes and reads the result with TypedArray getters at these indexes.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class Styleables {
    /**
     * ExpandingRelativeLayout_expandDuration is an index into the ExpandingRelativeLayout array,
     * so it is only valid on a TypedArray obtained with that array.
     */
    public static final int[] ExpandingRelativeLayout = R.styleable.ExpandingRelativeLayout;
    public static final int ExpandingRelativeLayout_expandDuration = R.styleable.ExpandingRelativeLayout_expandDuration;
    public static final int ExpandingRelativeLayout_interpolatorFactor = R.styleable.ExpandingRelativeLayout_interpolatorFactor;
    public static final int[] RotateView = R.styleable.RotateView;
    public static final int RotateView_maxValue = R.styleable.RotateView_maxValue;
    public static final int RotateView_rotateIcon = R.styleable.RotateView_rotateIcon;
    public static final int RotateView_rotateViewDescription = R.styleable.RotateView_rotateViewDescription;
    /**
     * SeekBarWithLoop has six attribute indexes, the most of these views; their value types come
     * from the attrs resource, not from here.
     */
    public static final int[] SeekBarWithLoop = R.styleable.SeekBarWithLoop;
    public static final int SeekBarWithLoop_initialProgress = R.styleable.SeekBarWithLoop_initialProgress;
    public static final int SeekBarWithLoop_maxProgress = R.styleable.SeekBarWithLoop_maxProgress;
    public static final int SeekBarWithLoop_progressDrawable = R.styleable.SeekBarWithLoop_progressDrawable;
    public static final int SeekBarWithLoop_sliderThumb = R.styleable.SeekBarWithLoop_sliderThumb;
    public static final int SeekBarWithLoop_thumbDrawable = R.styleable.SeekBarWithLoop_thumbDrawable;
    public static final int SeekBarWithLoop_thumbMargin = R.styleable.SeekBarWithLoop_thumbMargin;
    public static final int[] Slider = R.styleable.Slider;
    public static final int Slider_imageDescription = R.styleable.Slider_imageDescription;
    public static final int Slider_initialPosition = R.styleable.Slider_initialPosition;
    public static final int Slider_maxValue = R.styleable.Slider_maxValue;
    public static final int Slider_sliderIcon = R.styleable.Slider_sliderIcon;
    public static final int[] ToggleImageButton = R.styleable.ToggleImageButton;
    public static final int ToggleImageButton_altIcon = R.styleable.ToggleImageButton_altIcon;
    public static final int ToggleImageButton_checked = R.styleable.ToggleImageButton_checked;
    public static final int ToggleImageButton_uncheckedDescription = R.styleable.ToggleImageButton_uncheckedDescription;
    public static final int ToggleImageButton_useAlpha = R.styleable.ToggleImageButton_useAlpha;
}
