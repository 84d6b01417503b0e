package com.dorvodex.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grey cover over the scratch card that the finger wipes away. The wiped share is the share of
 * GRID x GRID cells whose centre a stroke has passed over (the cover's pixels are not read back);
 * past FINISH_SHARE the cover goes and the listener hears onCardFinish(true), once.
 */
public class ScratchersView extends View {

    private static final int GRID = 10;
    private static final float FINISH_SHARE = 0.6f;

    private Bitmap cover;
    private Canvas coverCanvas;
    private Paint clearPaint;
    private float lastX, lastY;
    private boolean[] wiped = new boolean[GRID * GRID];
    private int wipedCount;
    private boolean finished;
    private OnCardFinishListener listener;

    public interface OnCardFinishListener {
        void onCardFinish(boolean isFinish);
    }

    public ScratchersView(Context context) {
        this(context, null);
    }

    public ScratchersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
    }

    public void setCardFinishListener(OnCardFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            coverCanvas.drawColor(Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!finished && cover != null) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (finished || cover == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        coverCanvas.drawLine(lastX, lastY, x, y, clearPaint);
        markWiped(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
        if (wipedCount > GRID * GRID * FINISH_SHARE) {
            finished = true;
            if (listener != null) {
                listener.onCardFinish(true);
            }
        }
        invalidate();
        return true;
    }

    /** Marks the cells whose centre lies under the stroke from (x0, y0) to (x1, y1). */
    private void markWiped(float x0, float y0, float x1, float y1) {
        float cellW = (float) getWidth() / GRID;
        float cellH = (float) getHeight() / GRID;
        float r = clearPaint.getStrokeWidth() / 2;
        float dx = x1 - x0;
        float dy = y1 - y0;
        float len2 = dx * dx + dy * dy;
        for (int i = 0; i < GRID * GRID; i++) {
            float cx = (i % GRID + 0.5f) * cellW;
            float cy = (i / GRID + 0.5f) * cellH;
            // nearest point of the segment to the centre
            float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((cx - x0) * dx + (cy - y0) * dy) / len2));
            float ex = x0 + t * dx - cx;
            float ey = y0 + t * dy - cy;
            if (!wiped[i] && ex * ex + ey * ey <= r * r) {
                wiped[i] = true;
                wipedCount++;
            }
        }
    }
}
