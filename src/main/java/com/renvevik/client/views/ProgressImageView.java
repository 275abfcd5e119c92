/*
 * Clips the normal ImageView drawing to a polygon given in unit coordinates. setClipPath stores
 * the outline and redraws; onDraw scales it to the current size on every draw, so the same points
 * fit any later resize.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

/**
 * An image drawn only inside the download progress polygon. The points are fractions (0..1) of
 * the view's width and height; with fewer than three points the whole image is drawn.
 */
public class ProgressImageView extends ImageView {
    private final Path m_clipPath = new Path();
    private final Path m_drawPath = new Path();
    private final Matrix m_matrix = new Matrix();
    private boolean m_isClip = false;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipPath(List<PointF> points) {
        m_clipPath.reset();
        // With two points or fewer the path is still built and closed, but m_isClip stays false,
        // so onDraw draws the whole image.
        m_isClip = points.size() > 2;
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                m_clipPath.moveTo(point.x, point.y);
            } else {
                m_clipPath.lineTo(point.x, point.y);
            }
        }
        m_clipPath.close();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!m_isClip) {
            super.onDraw(canvas);
            return;
        }
        // For a 200x100 view the point (0.5, 1) maps to (100, 100); the scaled copy goes into
        // m_drawPath so m_clipPath keeps its fractions.
        m_matrix.setScale(getWidth(), getHeight());
        m_clipPath.transform(m_matrix, m_drawPath);
        // save and restore keep the clip to this view's own drawing and leave the canvas as it
        // was.
        canvas.save();
        canvas.clipPath(m_drawPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
