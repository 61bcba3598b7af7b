/*
 * Draws a horizontal track with two round thumbs that select a sub-range from 0 to the max value,
 * and lets a finger drag either thumb. onDraw turns values into x positions with toX, and
 * onTouchEvent turns finger positions back into values with toValue, so both use the same inset
 * mapping. A touch-down chooses a thumb and stores it in m_nThumb. Each move shifts that thumb,
 * keeps it from passing the other one and reports the new range to the listener. Up or cancel
 * clears m_nThumb. onDraw reads m_nThumb to draw the dragged thumb darker.
 */
package com.drarara.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A track with two thumbs that choose a range from 0 to the max value
 */
public class RangeSeekbar extends View {
    static final int RANGE_COLOR = 0xff0099cc;
    static final int DRAGGED_COLOR = 0xff006f94;

    OnRangeChangeListener m_listener;
    Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    double m_fMaxValue = 100;
    double m_fMin = 0;
    double m_fMax = 100;
    int m_nThumb;       // the thumb dragged: 0 none, 1 min, 2 max
    /**
     * Thumb radius in pixels. It is also the inset at both ends of the track, so a thumb at 0 or
     * at the max value is drawn wholly inside the view.
     */
    float m_fRadius;

    public RangeSeekbar(Context context) {
        super(context);
        // Converts 12 density-independent pixels to pixels; for example, a density of 2 gives a
        // radius of 24 px.
        m_fRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_fRadius = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Resets the selection to the whole new range, so a range chosen earlier is lost.
     */
    public void setMaxValue(double fMaxValue) {
        m_fMaxValue = fMaxValue;
        m_fMin = 0;
        m_fMax = fMaxValue;
        invalidate();
    }

    public void setOnRangeListener(OnRangeChangeListener listener) {
        m_listener = listener;
    }

    /**
     * Maps a value linearly onto the span from radius to width minus radius; with width 224,
     * radius 12 and max 100, the value 50 maps to 12 + 0.5 * 200 = 112.
     */
    float toX(double fValue) {
        return m_fRadius + (float)(fValue / m_fMaxValue) * (getWidth() - 2 * m_fRadius);
    }

    /**
     * Inverse of toX, clamped to [0, max value], so a finger in the left inset reads as 0; with
     * the same sizes, x = 212 gives 200 / 200 * 100 = 100.
     */
    double toValue(float x) {
        double fValue = (x - m_fRadius) / (getWidth() - 2 * m_fRadius) * m_fMaxValue;
        return Math.max(0, Math.min(fValue, m_fMaxValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2.f;
        // Stroke width for both lines is a third of the radius.
        m_paint.setStrokeWidth(m_fRadius / 3);
        m_paint.setColor(Color.GRAY);
        // The full gray track is drawn first, and the selected part is drawn over it in the range
        // color.
        canvas.drawLine(m_fRadius, y, getWidth() - m_fRadius, y, m_paint);
        m_paint.setColor(RANGE_COLOR);
        canvas.drawLine(toX(m_fMin), y, toX(m_fMax), y, m_paint);
        m_paint.setColor(m_nThumb == 1 ? DRAGGED_COLOR : RANGE_COLOR);
        // The min thumb is drawn before the max thumb, so where both stand the max thumb covers
        // it.
        canvas.drawCircle(toX(m_fMin), y, m_fRadius, m_paint);
        m_paint.setColor(m_nThumb == 2 ? DRAGGED_COLOR : RANGE_COLOR);
        canvas.drawCircle(toX(m_fMax), y, m_fRadius, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; where both stand, the one on the finger's side
                float fMinDistance = Math.abs(x - toX(m_fMin));
                float fMaxDistance = Math.abs(x - toX(m_fMax));
                // On a tie, a finger left of the thumbs takes the min thumb and any other finger
                // takes the max thumb; with both thumbs at x = 100, a touch at 90 picks thumb 1
                // and a touch at 110 picks thumb 2, so each can move away.
                if (fMinDistance < fMaxDistance || (fMinDistance == fMaxDistance && x < toX(m_fMin)))
                    m_nThumb = 1;
                else
                    m_nThumb = 2;
                // Redraws so the chosen thumb shows its dragged color at once.
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (m_nThumb == 1)
                    m_fMin = Math.min(toValue(x), m_fMax);
                else if (m_nThumb == 2)
                    m_fMax = Math.max(toValue(x), m_fMin);
                invalidate();
                // The listener gets the range in value units, not pixels, after every move event.
                if (m_listener != null)
                    m_listener.onRangeChanged(this, m_fMin, m_fMax);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the thumb makes later moves change nothing and draws both thumbs in the
                // normal color.
                m_nThumb = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
