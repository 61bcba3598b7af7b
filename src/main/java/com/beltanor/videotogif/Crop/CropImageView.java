/*
 * Shows a bitmap scaled to fit the view and centred, with a crop rectangle that is kept in the
 * bitmap's own pixels. onDraw maps that rectangle to view coordinates through getScale and the two
 * offsets, and onTouchEvent maps each touch back the same way. On a down event it picks a corner
 * or a move, and on each move event it updates the rectangle. initialize must run first: until
 * then m_bitmap is null, so drawing and touch do nothing. getCropRect hands out the result.
 */
package com.beltanor.videotogif.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a frame scaled to fit, with a crop rectangle that a drag inside moves and a drag of a corner resizes
 */
public class CropImageView extends View {

    /**
     * Bit flags combined in m_nDrag: a corner is one horizontal flag ORed with one vertical flag,
     * e.g. LEFT|TOP = 3, while MOVE stands alone.
     */
    static final int LEFT = 1;
    static final int TOP = 2;
    static final int RIGHT = 4;
    static final int BOTTOM = 8;
    static final int MOVE = 16;
    static final float CORNER_TOUCH = 24;   // how near a corner a touch grabs it, in dp
    static final float MIN_SIZE = 16;       // the crop's smallest side, in the frame's pixels

    Bitmap m_bitmap;
    RectF m_rcCrop = new RectF();           // in the frame's own pixels
    /**
     * Reused by onDraw, first for where the bitmap lands and then for the crop outline, so drawing
     * allocates nothing.
     */
    RectF m_rcDraw = new RectF();
    Paint m_paint = new Paint();
    /**
     * Zero when no drag is under way, which makes ACTION_MOVE leave the crop unchanged.
     */
    int m_nDrag;
    /**
     * Last touch in frame pixels; a move drags the crop by the difference from here.
     */
    float m_fLastX;
    float m_fLastY;

    public static class CropParam {
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(Bitmap bitmap, CropParam param) {
        m_bitmap = bitmap;
        // Every call starts the crop over as the whole frame.
        m_rcCrop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public Rect getCropRect() {
        Rect rect = new Rect();
        // Each side rounds to the nearest whole frame pixel.
        m_rcCrop.round(rect);
        return rect;
    }

    // view pixels a frame pixel, the frame centred
    float getScale() {
        // For a 1080x1920 view and a 640x360 frame: min(1.6875, 5.33) = 1.6875, so the width fills
        // the view, offset X is 0 and offset Y is (1920 - 607.5) / 2 = 656.25.
        return Math.min((float)getWidth() / m_bitmap.getWidth(), (float)getHeight() / m_bitmap.getHeight());
    }

    float getOffsetX() {
        return (getWidth() - m_bitmap.getWidth() * getScale()) / 2;
    }

    float getOffsetY() {
        return (getHeight() - m_bitmap.getHeight() * getScale()) / 2;
    }

    static float clamp(float fValue, float fMin, float fMax) {
        return Math.max(fMin, Math.min(fValue, fMax));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bitmap == null)
            return;
        float fScale = getScale();
        float x = getOffsetX();
        float y = getOffsetY();
        m_rcDraw.set(x, y, x + m_bitmap.getWidth() * fScale, y + m_bitmap.getHeight() * fScale);
        canvas.drawBitmap(m_bitmap, null, m_rcDraw, null);

        m_rcDraw.set(x + m_rcCrop.left * fScale, y + m_rcCrop.top * fScale,
                x + m_rcCrop.right * fScale, y + m_rcCrop.bottom * fScale);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        m_paint.setColor(Color.WHITE);
        canvas.drawRect(m_rcDraw, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_bitmap == null)
            return false;

        // the touch in the frame's pixels
        float fScale = getScale();
        float x = (event.getX() - getOffsetX()) / fScale;
        float y = (event.getY() - getOffsetY()) / fScale;
        float fWidth = m_bitmap.getWidth();
        float fHeight = m_bitmap.getHeight();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Grab radius in frame pixels, e.g. density 3 at scale 1.6875 gives 72 / 1.6875 ≈
                // 42.7. Left is tested before right and top before bottom, so on a crop narrower
                // than twice this the left or top edge wins.
                float fTouch = CORNER_TOUCH * getResources().getDisplayMetrics().density / fScale;
                int nX = Math.abs(x - m_rcCrop.left) < fTouch ? LEFT : Math.abs(x - m_rcCrop.right) < fTouch ? RIGHT : 0;
                int nY = Math.abs(y - m_rcCrop.top) < fTouch ? TOP : Math.abs(y - m_rcCrop.bottom) < fTouch ? BOTTOM : 0;
                // A corner needs both edges near. Near one edge or none, a touch inside the crop
                // moves it, and a touch outside gives 0 and is ignored until the next down.
                if (nX != 0 && nY != 0)
                    m_nDrag = nX | nY;
                else
                    m_nDrag = m_rcCrop.contains(x, y) ? MOVE : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_nDrag == MOVE) {
                    // Clamping the step keeps the whole rectangle in the frame at the same size,
                    // e.g. left 10 and a step of -30 clamps to -10, so left lands on 0.
                    m_rcCrop.offset(clamp(x - m_fLastX, -m_rcCrop.left, fWidth - m_rcCrop.right),
                            clamp(y - m_fLastY, -m_rcCrop.top, fHeight - m_rcCrop.bottom));
                }
                // Each dragged edge follows the finger but stays inside the frame and at least
                // MIN_SIZE from the opposite edge.
                if ((m_nDrag & LEFT) != 0)
                    m_rcCrop.left = clamp(x, 0, m_rcCrop.right - MIN_SIZE);
                if ((m_nDrag & RIGHT) != 0)
                    m_rcCrop.right = clamp(x, m_rcCrop.left + MIN_SIZE, fWidth);
                if ((m_nDrag & TOP) != 0)
                    m_rcCrop.top = clamp(y, 0, m_rcCrop.bottom - MIN_SIZE);
                if ((m_nDrag & BOTTOM) != 0)
                    m_rcCrop.bottom = clamp(y, m_rcCrop.top + MIN_SIZE, fHeight);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_nDrag = 0;
                break;
        }
        // Stored after every event, the down included, so the first move is measured from the down
        // point.
        m_fLastX = x;
        m_fLastY = y;
        // Returning true keeps the gesture, so the later move and up events come here.
        return true;
    }
}
