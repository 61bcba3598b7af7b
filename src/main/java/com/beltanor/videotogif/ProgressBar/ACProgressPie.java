/*
 * A progress dialog holding a PieView, square and sized from the screen. Builder collects the ring
 * and pie colours, both white unless set, and build creates the dialog. setPiePercentage stores
 * the fraction in the view and asks for a redraw. onDraw then draws a ring and a filled wedge
 * inside it.
 */
package com.beltanor.videotogif.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ring with a pie inside that fills up with the percentage given
 */
public class ACProgressPie extends ACProgressBaseDialog {
    PieView m_pieView;

    private ACProgressPie(Builder builder) {
        super(builder.m_context);
        // The side is a quarter of the value getMinimumSideOfScreen returns, used for width and
        // height alike.
        int nSize = getMinimumSideOfScreen(builder.m_context) / 4;
        m_pieView = new PieView(builder.m_context, builder.m_nRingColor, builder.m_nPieColor);
        setContentView(m_pieView, new ViewGroup.LayoutParams(nSize, nSize));
    }

    // fPercentage from 0 to 1
    public void setPiePercentage(float fPercentage) {
        m_pieView.m_fPercentage = fPercentage;
        m_pieView.invalidate();
    }

    public static class Builder {
        Context m_context;
        int m_nRingColor = Color.WHITE;
        int m_nPieColor = Color.WHITE;

        public Builder(Context context) {
            m_context = context;
        }

        public Builder ringColor(int nColor) {
            m_nRingColor = nColor;
            return this;
        }

        public Builder pieColor(int nColor) {
            m_nPieColor = nColor;
            return this;
        }

        // Only ACProgressConstant.PIE_MANUAL_UPDATE: the pie moves at each setPiePercentage
        public Builder updateType(int nType) {
            return this;
        }

        public ACProgressPie build() {
            return new ACProgressPie(this);
        }
    }

    static class PieView extends View {
        Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF m_rect = new RectF();
        int m_nRingColor;
        int m_nPieColor;
        float m_fPercentage;

        PieView(Context context, int nRingColor, int nPieColor) {
            super(context);
            m_nRingColor = nRingColor;
            m_nPieColor = nPieColor;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For a 200-pixel view the ring is 10 wide, its rectangle runs from 10 to 190, and the
            // stroke centred on that line puts the outer edge at 5.
            float fRing = getWidth() / 20.f;
            m_rect.set(fRing, fRing, getWidth() - fRing, getHeight() - fRing);
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(fRing);
            m_paint.setColor(m_nRingColor);
            canvas.drawOval(m_rect, m_paint);

            // Shrinking by 20 on each side leaves a gap between ring and pie, from 30 to 170 in
            // the example.
            m_rect.inset(fRing * 2, fRing * 2);
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(m_nPieColor);
            // Starts at 12 o'clock and sweeps clockwise, so 0.25 gives 90 degrees and ends at 3
            // o'clock.
            canvas.drawArc(m_rect, -90, 360 * m_fPercentage, true, m_paint);
        }
    }
}
