/*
 * Shows one drawable through two matrices applied in turn. The base matrix, rebuilt whenever the
 * photo, the view size or the fit setting changes, scales and centres the photo; the supplementary
 * matrix adds the user's zoom and pan in view coordinates. Every change to either ends in
 * keepPhotoInView, which shifts the supplementary matrix so the photo shows no gaps or stays
 * centred, and then in applyMatrix, which hands the combined matrix to ImageView. Touch events go
 * to the scale detector first, and to the gesture detector only while no pinch is running, so a
 * pinch never also pans or taps.
 */
package com.zendavel.common.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A photo view that can be zoomed and panned. The base matrix places the photo centred in the
 * view; the supplementary matrix holds the user's zoom and pan on top of it. A single tap is
 * reported to the PostOnTouchListener, a double tap zooms in or back out, a pinch zooms and a drag
 * pans a zoomed photo.
 */
public class TagableImageViewMatrix extends ImageView {

    public interface PostOnTouchListener {
        void onSingleTabConfirm(boolean isInPhoto, boolean isHit);
    }

    /**
     * Zoom levels are relative to the fitted photo: 1 is the base fit, and 4 is four times it.
     */
    static final float MIN_ZOOM = 1f;
    static final float MAX_ZOOM = 4f;
    static final float DOUBLE_TAP_ZOOM = 2f;

    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch array that getScale reuses to read the matrix values.
     */
    private final float[] mMatrixValues = new float[9];
    protected boolean mFitToScreen = false;
    protected PostOnTouchListener mListener = null;
    protected GestureDetector mGestureDetector;
    protected ScaleGestureDetector mScaleDetector;

    public TagableImageViewMatrix(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // MATRIX mode is what makes ImageView draw through setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    /**
     * The photo is always drawn through the matrices, centred and fitted like FIT_CENTER, so any
     * other scale type is not applied.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type is ignored without notice.
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        }
    }

    /**
     * true: a photo smaller than the view is enlarged to fill it. false: it keeps its own size.
     * A larger photo is always shrunk to fit.
     */
    public void setFitToScreen(boolean value) {
        if (mFitToScreen != value) {
            mFitToScreen = value;
            updateBaseMatrix();
        }
    }

    public void setPostOnTouchListener(PostOnTouchListener listener) {
        mListener = listener;
    }

    /**
     * setImageBitmap also ends here.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before the fields exist.
        if (mSuppMatrix == null) {
            return;
        }
        // A new photo starts unzoomed.
        mSuppMatrix.reset();
        // The fit depends on the new photo's size, so the base matrix is rebuilt, which also
        // applies both matrices.
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size; the user's zoom is kept and re-positioned by
        // keepPhotoInView inside updateBaseMatrix.
        updateBaseMatrix();
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Only the supplementary matrix is read, so this is the user's zoom on top of the fit, not
        // the on-screen scale; this class adds only scale and translation to it, so MSCALE_X holds
        // the zoom.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        // The scale is clamped to 1..4 first, then turned into a step from the current zoom. At
        // zoom 1.5, a pinch factor of 3 asks for 4.5, which is clamped to 4, so the step is 4 /
        // 1.5 ≈ 2.67.
        scale = Math.min(getMaxZoom(), Math.max(MIN_ZOOM, scale));
        float deltaScale = scale / getScale();
        // Scaling about the focus point keeps that point of the photo under the finger or the tap.
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        keepPhotoInView();
        applyMatrix();
    }

    public void scrollBy(float distanceX, float distanceY) {
        mSuppMatrix.postTranslate(distanceX, distanceY);
        keepPhotoInView();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // isInProgress is checked after the scale detector has seen the event, so the event that
        // starts a pinch already keeps taps and drags out.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // The event is always claimed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The photo's rectangle as drawn now, in view coordinates, or null without a photo.
     */
    protected RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDisplayMatrix().mapRect(rect);
        return rect;
    }

    private Matrix getDisplayMatrix() {
        // The matrix is rebuilt from both matrices on every call, so the padding shift that
        // applyMatrix adds to it never accumulates.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        // This is the content area inside the padding.
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Drawables without a size, such as a plain colour, and a view not laid out yet keep the
        // identity matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float photoWidth = drawable.getIntrinsicWidth();
            float photoHeight = drawable.getIntrinsicHeight();
            // The smaller ratio fits the whole photo: 4000x3000 in 1000x1500 gives min(0.25, 0.5)
            // = 0.25, drawn at 1000x750.
            float scale = Math.min(viewWidth / photoWidth, viewHeight / photoHeight);
            if (!mFitToScreen) {
                // Without fit, a 500x500 photo in that view would get min(2, 3) = 2, which is
                // capped to 1, so the photo keeps its own size.
                scale = Math.min(scale, 1f);
            }
            mBaseMatrix.postScale(scale, scale);
            // The photo is centred inside the padding: in the 1000x750 example it moves down (1500
            // - 750) / 2 = 375, plus the top padding.
            mBaseMatrix.postTranslate(getPaddingLeft() + (viewWidth - photoWidth * scale) / 2f,
                    getPaddingTop() + (viewHeight - photoHeight * scale) / 2f);
        }
        // The user's pan may no longer suit the new base, so it is re-positioned before drawing.
        keepPhotoInView();
        applyMatrix();
    }

    /**
     * A photo wider or taller than the view may not show a gap at its edges; a smaller one stays
     * centred.
     */
    private void keepPhotoInView() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewLeft = getPaddingLeft();
        float viewTop = getPaddingTop();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float deltaX = 0;
        float deltaY = 0;
        // Both axes are handled alike: a narrower photo is centred, and a wider one is pulled back
        // so no gap shows at either edge.
        if (rect.width() <= viewWidth) {
            // For example, in a 1000-wide view without padding, a photo 600 wide at left 50 gets
            // deltaX = 200 - 50 = 150, so it lands at 200.
            deltaX = viewLeft + (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > viewLeft) {
            // A wide photo with a gap at the left, for example 2000 wide at left 100, moves by
            // -100 to meet the left edge.
            deltaX = viewLeft - rect.left;
        } else if (rect.right < viewLeft + viewWidth) {
            // A wide photo with a gap at the right, for example left -1200 and right 800 in a
            // 1000-wide view, moves right by 200.
            deltaX = viewLeft + viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            deltaY = viewTop + (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > viewTop) {
            deltaY = viewTop - rect.top;
        } else if (rect.bottom < viewTop + viewHeight) {
            deltaY = viewTop + viewHeight - rect.bottom;
        }
        // The correction goes into the user's matrix, so the base fit stays untouched.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    private void applyMatrix() {
        // The matrices work in view coordinates; ImageView adds the padding when drawing.
        Matrix matrix = getDisplayMatrix();
        matrix.postTranslate(-getPaddingLeft(), -getPaddingTop());
        setImageMatrix(matrix);
        invalidate();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            RectF rect = getDisplayRect();
            // The tap is tested against the photo as drawn now, with zoom and pan, so a tap on the
            // margin around a small photo gives false.
            boolean isInPhoto = rect != null && rect.contains(e.getX(), e.getY());
            // No tags are placed on this view, so a tap never hits one.
            if (mListener != null) {
                mListener.onSingleTabConfirm(isInPhoto, false);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Any zoom above 1 goes back to 1; at 1, the photo zooms to 2 about the tap.
            float target = (getScale() > MIN_ZOOM) ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
            zoomTo(target, e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // An unzoomed photo is not panned.
            if (getScale() <= MIN_ZOOM) {
                return false;
            }
            // The detector's distances are the previous position minus the current one, so they
            // are negated to move the photo with the finger.
            scrollBy(-distanceX, -distanceY);
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is the change since the last scale event, so it multiplies the current
            // zoom.
            zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }
}
