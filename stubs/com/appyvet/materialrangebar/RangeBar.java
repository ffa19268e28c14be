// Stand-in for the material-range-bar library's RangeBar (outside code): a small working range slider.
// Ticks from tickStart to tickEnd by tickInterval (layout attributes, looked up by name), two pins;
// setRangePinsByValue and a drag move the pins and tell the listener their indexes and values.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);

        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0f;
    private float tickEnd = 5f;
    private float tickInterval = 1f;
    private int tickCount;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            String pkg = context.getPackageName();
            int startId = getResources().getIdentifier("tickStart", "attr", pkg);
            int endId = getResources().getIdentifier("tickEnd", "attr", pkg);
            int intervalId = getResources().getIdentifier("tickInterval", "attr", pkg);
            int[] ids = {startId, endId, intervalId};
            Arrays.sort(ids); // obtainStyledAttributes wants ascending ids
            TypedArray a = context.obtainStyledAttributes(attrs, ids);
            tickStart = a.getFloat(Arrays.binarySearch(ids, startId), tickStart);
            tickEnd = a.getFloat(Arrays.binarySearch(ids, endId), tickEnd);
            tickInterval = a.getFloat(Arrays.binarySearch(ids, intervalId), tickInterval);
            a.recycle();
        }
        tickCount = Math.round((tickEnd - tickStart) / tickInterval) + 1;
        leftIndex = 0;
        rightIndex = tickCount - 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Values outside tickStart to tickEnd are clamped to the nearest end here, whereas the library
     * throws IllegalArgumentException for them.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        leftIndex = indexOfValue(leftPinValue);
        rightIndex = indexOfValue(rightPinValue);
        invalidate();
        notifyRange();
    }

    private int indexOfValue(float value) {
        return clamp(Math.round((value - tickStart) / tickInterval), 0, tickCount - 1);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private String valueString(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void notifyRange() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueString(leftIndex), valueString(rightIndex));
        }
    }

    private float step() {
        return tickCount > 1 ? (getWidth() - 2 * radius) / (tickCount - 1) : 0f;
    }

    private float xOf(int index) {
        return radius + index * step();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dl = Math.abs(x - xOf(leftIndex));
                float dr = Math.abs(x - xOf(rightIndex));
                draggingLeft = dl < dr || (dl == dr && x < xOf(leftIndex));
                if (listener != null) {
                    listener.onTouchStarted(this);
                }
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                movePressedPin(x);
                if (listener != null) {
                    listener.onTouchEnded(this);
                }
                return true;
        }
        return false;
    }

    private void movePressedPin(float x) {
        float step = step();
        int index = step > 0 ? clamp(Math.round((x - radius) / step), 0, tickCount - 1) : 0;
        if (draggingLeft) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) {
                return;
            }
            leftIndex = index;
        } else {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) {
                return;
            }
            rightIndex = index;
        }
        invalidate();
        notifyRange();
    }

    /**
     * Draws only the track, the selected stretch and two plain circles; the library also draws
     * tick marks and pins labelled with their values.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, radius, paint);
        canvas.drawCircle(xOf(rightIndex), y, radius, paint);
    }
}
