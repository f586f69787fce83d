/*
 * A view that draws a horizontal track with a filled segment and a circular thumb, and turns
 * horizontal touches into a value. Every change of value goes through setValue, which clamps to
 * the minimum and maximum and rounds to steps. Touches first snap near the snap value, then call
 * the listener with the final value.
 */
package ly.img.android.pesdk.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function1;

/**
 * A slider for a value between a minimum and a maximum, in steps; it snaps to the snap value and
 * fills the track from the neutral start point to the value.
 */
public class SeekSlider extends View {

    /**
     * onOnSeekBarValueChange runs for every touch event handled; onOnSeekBarThumbLeaved follows it
     * on finger up or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(SeekSlider bar, float value);

        void onOnSeekBarThumbLeaved(SeekSlider bar, float value);
    }

    private float min = 0f;
    private float max = 1f;
    private int steps = 0;
    private float value = 0f;
    /**
     * NaN means no snapping; isNaN is checked because NaN never compares equal.
     */
    private float snapValue = Float.NaN;
    private float neutralStartPoint = 0f;
    @Nullable
    private OnSeekBarChangeListener listener;
    @Nullable
    private Function1<? super Float, String> toolTipLabelMaker;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekSlider(Context context) {
        this(context, null);
    }

    public SeekSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stroke widths scale with screen density; the thumb radius is three times the value stroke,
     * about 9 dp.
     */
    public SeekSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x66FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        valuePaint.setColor(0xFFFFFFFF);
        valuePaint.setStrokeWidth(3 * density);
    }

    /**
     * Re-runs setValue so the current value is clamped into the new range at once.
     */
    public void setMin(float min) {
        this.min = min;
        setValue(value);
    }

    public void setMax(float max) {
        this.max = max;
        setValue(value);
    }

    public void setAbsoluteMinMaxValue(float min, float max) {
        this.min = min;
        this.max = max;
        setValue(value);
    }

    /** The number of steps between minimum and maximum; 0 for none. */
    public void setSteps(int steps) {
        // Unlike the range setters, this does not re-run setValue, so the new step count applies
        // from the next value set.
        this.steps = steps;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Clamps before stepping: with min 0 and max 1, a value of 1.3 becomes 1. If max is below
        // min, the result is min.
        float clamped = Math.max(min, Math.min(max, value));
        // With min 0, max 1 and 4 steps, the step is 0.25; a value of 0.6 is 2.4 steps, which
        // rounds to 2, so the value becomes 0.5.
        if (steps > 0 && max > min) {
            float step = (max - min) / steps;
            clamped = min + Math.round((clamped - min) / step) * step;
        }
        this.value = clamped;
        invalidate();
    }

    public float getSnapValue() {
        return snapValue;
    }

    public void setSnapValue(float snapValue) {
        this.snapValue = snapValue;
    }

    public float getNeutralStartPoint() {
        return neutralStartPoint;
    }

    public void setNeutralStartPoint(float neutralStartPoint) {
        this.neutralStartPoint = neutralStartPoint;
        invalidate();
    }

    @Nullable
    public Function1<? super Float, String> getToolTipLabelMaker() {
        return toolTipLabelMaker;
    }

    public void setToolTipLabelMaker(@Nullable Function1<? super Float, String> toolTipLabelMaker) {
        this.toolTipLabelMaker = toolTipLabelMaker;
    }

    /** The label shown over the thumb for the current value. */
    @Nullable
    public String getToolTipLabel() {
        // Builds the label from the current, already clamped value; without a maker there is no
        // label.
        return toolTipLabelMaker != null ? toolTipLabelMaker.invoke(value) : null;
    }

    public void setOnSeekBarChangeListener(@Nullable OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float positionOf(float v) {
        float range = max - min;
        // Maps a value linearly onto the space between the paddings; a zero or negative range puts
        // every value at the left padding.
        return getPaddingLeft() + (range > 0 ? (v - min) / range : 0f) * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, trackPaint);
        // The fill runs from the neutral start point to the value, and runs leftward when the
        // value is below that point.
        canvas.drawLine(positionOf(neutralStartPoint), y, positionOf(value), y, valuePaint);
        canvas.drawCircle(positionOf(value), y, valuePaint.getStrokeWidth() * 3, valuePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int usable = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout, or when the paddings fill the whole width, no touch is taken and the
        // method returns false.
        if (usable <= 0) {
            return false;
        }
        float relative = (event.getX() - getPaddingLeft()) / usable;
        float touched = min + relative * (max - min);
        // Snaps when the touch is within 2 percent of the range: for a range of 0 to 100 with snap
        // 50, a touch at 51.5 is 1.5 away, below 2, so it becomes 50 before clamping and stepping.
        if (!Float.isNaN(snapValue) && Math.abs(touched - snapValue) < (max - min) * 0.02f) {
            touched = snapValue;
        }
        setValue(touched);
        if (listener != null) {
            listener.onOnSeekBarValueChange(this, value);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onOnSeekBarThumbLeaved(this, value);
            }
        }
        // Every gesture inside the usable width is consumed, including moves after the first
        // touch.
        return true;
    }
}
