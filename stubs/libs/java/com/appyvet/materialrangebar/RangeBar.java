// Stand-in for com.appyvet.materialrangebar.RangeBar, which no registry here serves: a plain
// View with a horizontal bar of ticks and two pins (left <= right, they may share a tick).
// Only the range the app uses is built in: 24 ticks with values 0..23, interval 1; the
// library's XML attributes are ignored.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a grey bar with 24 tick marks and two teal pins, each labelled with its tick value, passed
 * through the formatter when one is set. A press picks the nearer pin, and each move snaps that
 * pin to the nearest tick without letting it cross the other pin. The listener hears every index
 * change, whether from a drag or from setRangePinsByIndices, and also the start and end of a
 * touch. Unlike the library, it has no setters for tick start, end or interval.
 */
public class RangeBar extends View {
    private static final int TICK_COUNT = 24;
    private static final int TICK_START = 0;
    private static final int TICK_INTERVAL = 1;

    public interface OnRangeBarChangeListener {
        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);

        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final float density;
    private final float pinRadius;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int leftIndex = 0;
    private int rightIndex = TICK_COUNT - 1;
    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;
    /** The pin being dragged: 0 none, 1 left, 2 right. */
    private int activePin;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        pinRadius = 10 * density;
        barPaint.setColor(0xFFBDBDBD);
        barPaint.setStrokeWidth(2 * density);
        pinPaint.setColor(0xFF009688);
        labelPaint.setColor(0xFF212121);
        labelPaint.setTextSize(12 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Places both pins; throws IllegalArgumentException unless 0 <= left <= right <= 23. */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || rightPinIndex >= TICK_COUNT || leftPinIndex > rightPinIndex) {
            throw new IllegalArgumentException("Pin indices out of range: " + leftPinIndex + ", "
                    + rightPinIndex + " (ticks 0.." + (TICK_COUNT - 1) + ")");
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        notifyRangeChanged();
    }

    private static int tickValue(int index) {
        return TICK_START + index * TICK_INTERVAL;
    }

    private float barStart() {
        return getPaddingLeft() + pinRadius;
    }

    private float tickSpacing() {
        float barEnd = getWidth() - getPaddingRight() - pinRadius;
        return Math.max(0f, (barEnd - barStart()) / (TICK_COUNT - 1));
    }

    private float tickX(int index) {
        return barStart() + index * tickSpacing();
    }

    private int nearestTick(float x) {
        float spacing = tickSpacing();
        int index = spacing > 0 ? Math.round((x - barStart()) / spacing) : 0;
        return Math.max(0, Math.min(TICK_COUNT - 1, index));
    }

    private float labelBand() {
        return labelPaint.getTextSize() + 4 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + labelBand() + 3 * pinRadius);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop() + labelBand();
        float y = top + (getHeight() - getPaddingBottom() - top) / 2f;
        canvas.drawLine(tickX(0), y, tickX(TICK_COUNT - 1), y, barPaint);
        float tickHalf = 3 * density;
        for (int i = 0; i < TICK_COUNT; i++) {
            float x = tickX(i);
            canvas.drawLine(x, y - tickHalf, x, y + tickHalf, barPaint);
        }
        drawPin(canvas, leftIndex, y);
        drawPin(canvas, rightIndex, y);
    }

    private void drawPin(Canvas canvas, int index, float y) {
        float x = tickX(index);
        canvas.drawCircle(x, y, pinRadius, pinPaint);
        String value = String.valueOf(tickValue(index));
        String label = formatter == null ? value : formatter.format(value);
        if (label != null && !label.isEmpty()) {
            canvas.drawText(label, x, y - pinRadius - 4 * density, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePin = pickPin(x);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onTouchStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveActivePin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activePin != 0) {
                    moveActivePin(x);
                    activePin = 0;
                    if (listener != null) {
                        listener.onTouchEnded(this);
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The pin nearest to x; when both are on one tick, the side of x decides. */
    private int pickPin(float x) {
        float leftDistance = Math.abs(x - tickX(leftIndex));
        float rightDistance = Math.abs(x - tickX(rightIndex));
        if (leftDistance == rightDistance) {
            return x < tickX(leftIndex) ? 1 : 2;
        }
        return leftDistance < rightDistance ? 1 : 2;
    }

    private void moveActivePin(float x) {
        int tick = nearestTick(x);
        int newLeft = leftIndex;
        int newRight = rightIndex;
        if (activePin == 1) {
            newLeft = Math.min(tick, rightIndex);
        } else if (activePin == 2) {
            newRight = Math.max(tick, leftIndex);
        } else {
            return;
        }
        if (newLeft != leftIndex || newRight != rightIndex) {
            leftIndex = newLeft;
            rightIndex = newRight;
            invalidate();
            notifyRangeChanged();
        }
    }

    private void notifyRangeChanged() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex,
                    String.valueOf(tickValue(leftIndex)), String.valueOf(tickValue(rightIndex)));
        }
    }
}
