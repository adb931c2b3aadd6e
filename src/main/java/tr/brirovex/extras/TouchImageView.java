package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// An ImageView that pans with a finger and zooms with two (used by ZoomImageDialog).

public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public static final float MIN_SCALE = 1f, MAX_SCALE = 4f;

    // the current zoom (1 = the picture fitted into the view)
    public float scale = 1f;

    public Matrix imageMatrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public PointF last = new PointF();
    public OnTouchImageViewListener touchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageMatrix != null) fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    // centres the picture, fitted into the view, at zoom 1
    public void fitImage() {
        Drawable d = getDrawable();
        scale = 1f;
        imageMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    applyMatrix();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays is the one that pans from here
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(staying), event.getY(staying));
                break;
        }
        if (touchListener != null) touchListener.onMove();
        return true;
    }

    // keeps the picture from leaving the view, then shows it
    public void applyMatrix() {
        RectF r = imageBounds();
        if (r != null) {
            float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            imageMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(imageMatrix);
    }

    public RectF imageBounds() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(r);
        return r;
    }

    public float getCurrentZoom() {
        return scale;
    }

    // the point of the picture (0..1 each way) shown at the view's centre
    public PointF getScrollPosition() {
        RectF r = imageBounds();
        if (r == null || r.width() == 0 || r.height() == 0) return new PointF(0.5f, 0.5f);
        return new PointF((getWidth() / 2f - r.left) / r.width(), (getHeight() / 2f - r.top) / r.height());
    }

    // the part of the picture (0..1 each way) the view shows
    public RectF getZoomedRect() {
        RectF r = imageBounds();
        if (r == null || r.width() == 0 || r.height() == 0) return new RectF(0, 0, 1, 1);
        return new RectF(Math.max(0, -r.left / r.width()), Math.max(0, -r.top / r.height()),
                Math.min(1, (getWidth() - r.left) / r.width()), Math.min(1, (getHeight() - r.top) / r.height()));
    }
}
