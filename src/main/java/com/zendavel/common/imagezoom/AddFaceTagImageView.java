/*
 * Turns a zoomable image view into a face-framing editor: the user drags one square frame over the
 * photo, and tapped regions show their tags. Frame positions are checked against the bitmap's raw
 * rect mapped through mBaseMatrix and then mSuppMatrix, so they follow the current zoom and pan.
 * onTouchEvent keeps xTouch and yTouch as the last accepted frame centre and writes them into the
 * first RectangleArea, and onDraw turns each area into a rounded outline. The inner gesture and
 * scale listeners handle double-tap zoom, pinch, pan, fling and tag hit tests. mCurrentScaleFactor
 * is shared by the pinch, double-tap and zoom callbacks.
 */
package com.zendavel.common.imagezoom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.zendavel.common.imagezoom.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class AddFaceTagImageView extends ImageViewMatrixBase {
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Picks the target scale with onDoubleTapPost, then clamps it to between MIN_ZOOM and
		 * getMaxZoom(). mCurrentScaleFactor is stored before zoomTo so the next pinch starts from
		 * the new scale. The listener is notified even when double-tap zoom is off.
		 */
		@Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("ImageViewMatrix", "onDoubleTap. double tap enabled? " + mDoubleTapToZoomEnabled);
            if (mDoubleTapToZoomEnabled) {
                float scale = getScale();
                float targetScale = scale;
                targetScale = onDoubleTapPost(scale, getMaxZoom());
                targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
                mCurrentScaleFactor = targetScale;
                zoomTo(targetScale, e.getX(), e.getY(), 200);

                invalidate();
            }
            if(doubleTapListener != null)
        		doubleTapListener.onDoubleTap();
            return super.onDoubleTap(e);
        }

        /**
         * Skips the long click while a pinch is in progress, so a held two-finger zoom does not
         * also fire performLongClick.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (isLongClickable()) {
                if (!mScaleDetector.isInProgress()) {
                    setPressed(true);
                    performLongClick();
                }
            }
        }

        /**
         * Pans only for a single finger, outside a pinch, and only when the scale is not exactly
         * 1f. An unzoomed photo therefore cannot be dragged. The distances are negated because the
         * detector reports how far the content should scroll, not how far the finger moved.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mScrollEnabled)
                return false;

            if (e1 == null || e2 == null)
                return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
                return false;
            if (mScaleDetector.isInProgress())
                return false;
            if (getScale() == 1f)
                return false;
            scrollBy(-distanceX, -distanceY);
            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * A fling faster than 800 in either axis moves the image by half the drag distance,
         * passing a duration argument of 300. For example, a drag of 400 px right moves the image
         * 200 px right. Slower flings only reach the superclass.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mScrollEnabled)
                return false;

            if (e1 == null || e2 == null)
                return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
                return false;
            if (mScaleDetector.isInProgress())
                return false;
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
                scrollBy(diffX / 2, diffY / 2, 300);
                invalidate();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        /**
         * A tap counts only inside the mapped photo. The first region that is hit hides every tag
         * in showList and empties it; after that, each hit region, including any that overlap, is
         * shown and added. The bounds check on showList indexes guards against entries left over
         * from a larger region list. The listener gets whether the tap was in the photo and
         * whether any tag was hit; only a hit redraws.
         */
        @Override
		public boolean onSingleTapConfirmed(MotionEvent e){
			Log.i("TagableImageViewMatirx","Click on Screen X:"+ e.getX()+" Y:"+ e.getY());
			boolean clickOnPhoto = clickRegionRect(getRawBitmapRect(),mBaseMatrix,mSuppMatrix,e.getX(),e.getY());
			boolean clickOnTag = false;
			boolean isTagClearEnable = true;
        	if(clickOnPhoto){
        		for(int i=0;i<singelTapResponseArea.size();i++){
        			if(clickRegionRect(singelTapResponseArea.get(i),mBaseMatrix,mSuppMatrix,e.getX(),e.getY())){
        				Log.i("TagableImageViewMatirx","Region Index "+i+" Clicked");
        				if(isTagClearEnable){
        					for(int index : showList){
    	    					if(index<singelTapResponseArea.size()){
    	    						(singelTapResponseArea.get(index)).setShowTag(false);
    	    					}
    	    				}
        					showList.clear();
        					isTagClearEnable = false;
        				}
    					singelTapResponseArea.get(i).setShowTag(true);
    					showList.add(i);
    					clickOnTag =  true;
        			}
        		}
        	}
        	if(clickOnTag){
        		invalidate();
        		if(mListener!=null)
        			mListener.onSingleTabConfirm(clickOnPhoto,true);
        	}else{
        		if(mListener!=null)
        			mListener.onSingleTabConfirm(clickOnPhoto,false);
        	}
        	return super.onSingleTapConfirmed(e);
        }
	}

	/**
	 * Each pinch step multiplies mCurrentScaleFactor by the detector's step factor and clamps the
	 * result. For example, 2.0 × 1.1 gives 2.2. Setting mDoubleTapDirection to -1 makes the next
	 * double tap zoom back out to 1.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float currentSpan = detector.getCurrentSpan();
			float previousSpan = detector.getPreviousSpan();
			float deltaScale = detector.getScaleFactor();
			float newScale = mCurrentScaleFactor * deltaScale;
			if (mScaleEnabled) {
				newScale = Math.min(getMaxZoom(), Math.max(newScale, MIN_ZOOM));
				zoomTo(newScale, detector.getFocusX(), detector.getFocusY());
				mCurrentScaleFactor = Math.min(getMaxZoom(), Math.max(newScale, MIN_ZOOM));
				mDoubleTapDirection = -1;
				invalidate();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The int fields left and top hide RectF's float left and top. Writes to ra.left and ra.top
	 * here therefore change the int fields, while ra.right and ra.bottom are RectF's floats.
	 * Drawing uses only centerX, centerY and width.
	 */
	public static class RectangleArea extends RectF {
		int startX;
		int startY;
		int width;
		int centerX;
		int centerY;
		int left;
		int top;
		
		/**
		 * Leaves RectF's own coordinates at zero and sets only the int centre, width and top-left.
		 * For example, centre (300, 200) with width 120 gives left 240 and top 140.
		 */
		RectangleArea(int centerX, int centerY, int width) {
			this.width = width;
			this.centerX = centerX;
			this.centerY = centerY;
			this.left = centerX-width/2;
			this.top = centerY-width/2;
		}
		
		/**
		 * Sets only RectF's coordinates; the int centre and width stay 0.
		 */
		public RectangleArea(float left, float top, float right, float bottom) {
			super(left, top, right, bottom);
		}
		
		/**
		 * Prints startX, startY and width, not the centre.
		 */
		@Override
        public String toString() {
            return "Retangle[" + startX + ", " + startY + ", " + width + "]";
        }

		public int getCenterX() {
			return centerX;
		}

		public int getCenterY() {
			return centerY;
		}

		public int getLeft() {
			return left;
		}

		public int getTop() {
			return top;
		}
		
		
	}

	/**
	 * Lower bound for pinch and double tap. Values below 1 are pulled back to 1 on ACTION_UP.
	 */
	static final float MIN_ZOOM = 0.9f;

    /**
     * Sizes used by getTagTextFrame: the triangle is 15 wide and 7.5 high, and the text gets 20
     * padding on each side.
     */
    static final float TAG_TRIANGLE_SIDE_LENGTH = 15;
    static final float TAG_TRIANGLE_HEIGHT = TAG_TRIANGLE_SIDE_LENGTH/2;
    static final float TAG_TEXT_PADDING = 20;
    static final float TAG_POSITION_PADDING = 5;
    /**
     * Result codes of checkTouchOutSidePhotoRange, read by ACTION_MOVE to decide which axis may
     * follow the finger.
     */
    final static int TOUCH_OUTSIDE_LEFT = 1;
    final static int TOUCH_OUTSIDE_TOP = 2;
    final static int TOUCH_OUTSIDE_RIGHT = 3;
    final static int TOUCH_OUTSIDE_BOTTOM = 4;
    final static int TOUCH_OUTSIDE_CORNER = 5;
    final static int TOUCH_INSIDE_RANGE = 10;
    protected float mScaleFactor;
	protected float mCurrentScaleFactor;

	protected boolean mDoubleTapToZoomEnabled = false;
	protected boolean mScaleEnabled = false;
	protected boolean mScrollEnabled = true;
	protected volatile boolean mShowTag = false;
	protected GestureDetector mGestureDetector;
	protected ScaleGestureDetector mScaleDetector;
	private Paint mRectanglePaint;
	/**
	 * Tag hit regions in bitmap coordinates. showList holds the indexes of the regions whose tag
	 * is currently shown.
	 */
	protected ArrayList<TAGRectF> singelTapResponseArea = new ArrayList<TAGRectF>();
	protected ArrayList<Integer> showList = new ArrayList<Integer>();
	protected GestureDetector.OnGestureListener mGestureListener;
	protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
	protected int mDoubleTapDirection;
	protected PostOnTouchListener mListener = null;
	/**
	 * Face frames; the code reads and updates only index 0. mRectPointer maps the id of the
	 * pointer that touched a frame to that frame.
	 */
	private ArrayList<RectangleArea> mRect = new ArrayList<RectangleArea>(1);
	private SparseArray<RectangleArea> mRectPointer = new SparseArray<RectangleArea>(1);
	protected int mTouchSlop;
	/**
	 * Last frame centre that passed the in-photo checks; the frame is redrawn from these
	 * coordinates.
	 */
	int xTouch;
	int yTouch;

	/**
	 * Bounds of the last frame that fit inside the photo. onDraw falls back to them when the
	 * current frame does not fit.
	 */
	float oldLeft;
	float oldTop;
	float oldRight;
	float oldBottom;
	
	static final String LOG_TAG = "TagableImageViewMatirx";

	/**
	 * These paints are static, so every instance's init replaces them for all instances.
	 */
	protected static Paint mRectPaint;

	protected static Paint mTextPaint;

	protected static Paint mTextTAGRectPaint;

	protected static Paint mTextTAGRectStrokePaint;

    static int TEXT_SIZE = 14;
	static int TEXT_Height;

	boolean moveRectToCenter = false;
	
	/**
	 * Number of placed frames, 0 before the first touch.
	 */
	public int getRectSize() {
		return mRect.size();
	}
	
	/**
	 * Side length in pixels for a newly created frame; updateRectSize overwrites it.
	 */
	int mDefaultRectWidth = 120;
	
	public void setDefaultRectWidth(float width) {
		mDefaultRectWidth = (int) width;
	}
	
	public void setSliderVisibleListener(OnSliderVisibleListener listener) {
		mSliderVisibleListener = listener;
	}

	/**
	 * Requires that at least one frame has been placed; with an empty list ArrayList.get throws.
	 */
	public RectangleArea getFaceRect() {
		return mRect.get(0);
	}
	
	public interface OnZoomChangeListener{
		void onZoomChange(float zoomScale);
	}
	
	public interface OnTouchDoubleTapListener {
		void onDoubleTap();
	}
	
	public interface OnSliderVisibleListener {
		void onSliderVisible(boolean isVisible);
	}
    
	public interface PostOnTouchListener {
	  void onSingleTabConfirm(boolean isInPhoto, boolean isHit);
	}
	
	private OnZoomChangeListener zoomChangeListener;
	private OnTouchDoubleTapListener doubleTapListener;
	OnSliderVisibleListener mSliderVisibleListener;
	
	public void setZoomScaleChangeListener(OnZoomChangeListener zoomChangeListener){
		this.zoomChangeListener = zoomChangeListener;
	}

	public AddFaceTagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The touch slop and scale detector are created after super.init(). mDoubleTapDirection starts
	 * at 1, so the first double tap zooms in.
	 */
	@Override
	protected void init() {
		super.init();
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mScaleListener = getScaleListener();
		mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
		mCurrentScaleFactor = 1f;
		mDoubleTapDirection = 1;
		initTagePainter(getContext());
		
		mRectanglePaint = new Paint();
		mRectanglePaint.setColor(Color.WHITE);
		mRectanglePaint.setStrokeWidth(10);
		mRectanglePaint.setStyle(Paint.Style.STROKE);
	}
	
	
	/**
	 * TEXT_Height and the text size are both 14 dp in pixels; getTagTextFrame uses TEXT_Height for
	 * its box height.
	 */
	protected void initTagePainter(Context context)
	{
		mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRectPaint.setColor(Color.WHITE);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeWidth(ScreenUtil.convertDpToPixels(context, 3));
		mRectPaint.setShadowLayer(10,(float)0,(float)0,0x4d000000);
		// software layer so the shadow layer is rendered
		this.setLayerType(View.LAYER_TYPE_SOFTWARE , mRectPaint);

		mTextTAGRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextTAGRectPaint.setColor(Color.parseColor("#80000000"));
		mTextTAGRectPaint.setStyle(Paint.Style.FILL);
		mTextTAGRectPaint.setStrokeWidth(2);

		mTextTAGRectStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextTAGRectStrokePaint.setColor(Color.parseColor("#99FFFFFF"));
		mTextTAGRectStrokePaint.setStyle(Paint.Style.STROKE);
		mTextTAGRectStrokePaint.setStrokeWidth(2);

		

		TEXT_Height = (int) convertDpToPixel(TEXT_SIZE, context);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(convertDpToPixel(TEXT_SIZE, context));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(2);
		mTextPaint.getFontMetricsInt();

	}
	
	

	

	
	
	public void setDoubleTapListener(OnTouchDoubleTapListener doubleTapListener){
		this.doubleTapListener = doubleTapListener;
	}
	public void setDoubleTapToZoomEnabled(boolean value) {
		mDoubleTapToZoomEnabled = value;
	}

	public void setScaleEnabled(boolean value) {
		mScaleEnabled = value;
	}

	public void setScrollEnabled(boolean value) {
		mScrollEnabled = value;
	}
	/**
	 * Redraws only when the flag actually changes.
	 */
	public void setShowTagRectEnabled(boolean value) {
		if(mShowTag == value)
			return;
		mShowTag = value;
		invalidate();
	}
	public void setPostOnTouchListener(PostOnTouchListener listener) {
		mListener = listener;
	}

	public boolean getDoubleTapEnabled() {
		return mDoubleTapToZoomEnabled;
	}

	protected GestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener();
	}

	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	/**
	 * Re-reads the x scale of mSuppMatrix after a bitmap change, so pinch steps start from the
	 * real scale.
	 */
	@Override
	protected void onBitmapChanged(Drawable drawable) {
		super.onBitmapChanged(drawable);
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		mCurrentScaleFactor = values[Matrix.MSCALE_X];
	}

	/**
	 * The double-tap step is half the max zoom. For example, max zoom 4 gives a step of 2.
	 */
	@Override
    protected void _setImageDrawable(Drawable drawable, boolean reset, Matrix initial, float maxZoom) {
        super._setImageDrawable(drawable, reset, initial, maxZoom);
        mScaleFactor = getMaxZoom() / (2f); // zoom step used by double tap
    }
	
	/**
	 * If a square of the new size fits around the current centre, it is kept there. Otherwise each
	 * overflowing edge is clamped to the mapped photo rect, with the left edge at 0 or more, and
	 * the centre is moved. For example, rectSize 200 at xTouch 50 with photo left 0 overflows by
	 * 100, so left becomes 0, right becomes 200 and the centre becomes 100. The new size becomes
	 * the default width.
	 */
	public void updateRectSize(int rectSize) {
		if(mRect.size() == 0)
			return;
		RectF rect = getRegionRect(getRawBitmapRect(), mBaseMatrix, mSuppMatrix);
		RectangleArea ra = mRect.get(0);

		if(checkTouchInPhoto(xTouch-(rectSize/2), yTouch-(rectSize/2), xTouch+(rectSize/2), yTouch+(rectSize/2))) {
			ra.width = rectSize;
			ra.centerX = xTouch;
			ra.centerY = yTouch;
			ra.left = xTouch - (rectSize/2);
			ra.top = yTouch - (rectSize/2);
		} else {
			float maxLeft = Math.max(rect.left, 0f);
			if (xTouch - (rectSize/2) < maxLeft) {
				ra.left = (int) Math.ceil(maxLeft);
				ra.right = ra.left + rectSize;
				xTouch = ra.left + (rectSize/2);
				ra.centerX = xTouch;
			}
			if (yTouch - (rectSize/2) < rect.top) {
				ra.top = (int) Math.ceil(rect.top);
				ra.bottom = ra.top + rectSize;
				yTouch = ra.top + (rectSize/2);
				ra.centerY = yTouch;
			}
			if (xTouch + (rectSize/2) > rect.right) {
				ra.right = (float) Math.floor(rect.right);
				ra.left = (int) (ra.right - rectSize);
				xTouch = (int) (ra.right - (rectSize/2));
				ra.centerX = xTouch;
			}
			if (yTouch + (rectSize/2) > rect.bottom) {
				ra.bottom = (float) Math.floor(rect.bottom);
				ra.top = (int) (ra.bottom - rectSize);
				yTouch = (int) (ra.bottom - (rectSize/2));
				ra.centerY = yTouch;
			}
			ra.width = rectSize;
		}
		mRect.set(0, ra);
		mDefaultRectWidth = rectSize;
		invalidate();
	}
	
	/**
	 * Handles frame placement and dragging. Events are always consumed; ACTION_POINTER_DOWN and
	 * ACTION_POINTER_UP are ignored.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);
			
			// The centre moves to the touch point only if a square of the current width fits
			// inside the photo there. Otherwise xTouch and yTouch keep their previous values.
			if (mRect != null && mRect.size() > 0) {
				RectangleArea ra = mRect.get(0);
				float left = x - (ra.width/2);
				float right = x + (ra.width/2);
				if (checkTouchInPhoto(left, y - (ra.width/2), right, y + (ra.width/2))) {
					xTouch = x;
					yTouch = y;
				}
			} else {
				int w = mDefaultRectWidth;
				if (checkTouchInPhoto(x - (w/2), y - (w/2), x + (w/2), y + (w/2))) {
					xTouch = x;
					yTouch = y;
				}
			}

			// obtainTouchedRect may create the first frame here, at the accepted centre.
			RectangleArea ra = obtainTouchedRect(xTouch, yTouch);

			mSliderVisibleListener.onSliderVisible(true);
			if (ra != null) {
				ra.centerX = xTouch;
				ra.centerY = yTouch;
				ra.left = xTouch - (ra.width/2);
				ra.top = yTouch - (ra.width/2);
				ra.right = xTouch + (ra.width/2);
				ra.bottom = yTouch + (ra.width/2);
				// The frame is tied to the first pointer's id so that ACTION_MOVE can find it.
				mRectPointer.put(event.getPointerId(0), ra);
				invalidate();
			}
		break;
		case MotionEvent.ACTION_POINTER_DOWN: 
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			int id = event.getPointerId(0);
			int xMove = (int) event.getX(0);
			int yMove = (int)event.getY(0);
			if (mRect != null && mRect.size() > 0) {
				RectangleArea rangle = mRect.get(0);
				
				float left = xMove - (rangle.width/2);
				float right = xMove + (rangle.width/2);
				float top = yMove - (rangle.width/2);
				float bottom = yMove + (rangle.width/2);
				// Lets the frame slide along a photo edge. If it would cross the left or right
				// side, only y follows the finger; if top or bottom, only x follows; in a corner
				// neither does. For example, with only the left corners outside, the result is
				// TOUCH_OUTSIDE_LEFT and x stays put.
				int offset = checkTouchOutSidePhotoRange(left, top, right, bottom);
				switch (offset) {
					case TOUCH_OUTSIDE_LEFT: {
						yTouch = yMove;
						break;
					}
					case TOUCH_OUTSIDE_RIGHT: {
						yTouch = yMove;
						break;
					}
					case TOUCH_OUTSIDE_TOP: {
						xTouch = xMove;
						break;
					}
					case TOUCH_OUTSIDE_BOTTOM: {
						xTouch = xMove;
						break;
					}
					case TOUCH_OUTSIDE_CORNER:
						break;
					default: {
						xTouch = xMove;
						yTouch = yMove;
					}
				}
			}

			// Only a frame registered on ACTION_DOWN for this pointer id is moved.
			RectangleArea rp = mRectPointer.get(id);
			if (rp != null) {
				rp.centerX = xTouch;
				rp.centerY = yTouch;
				rp.left = xTouch - (rp.width/2);
				rp.top = yTouch - (rp.width/2);
				rp.right = xTouch + (rp.width/2);
				rp.bottom = yTouch + (rp.width/2);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Undoes any pinch below 1 once the finger lifts.
			if(getScale()<1.0f){
				zoomTo(1.0f, 50.0f);
			}
			break;
		default:
			break;
	 	}
	   return true;
    }

	/**
	 * Returns the frame at the point. If none is hit and no frame exists yet, it creates one of
	 * the default width, so at most one frame is ever created here.
	 */
	private RectangleArea obtainTouchedRect(int xTouch, int yTouch) {
		RectangleArea ra = getTouchedRect(xTouch, yTouch);
		if (ra == null && mRect.size() == 0) {
			ra = new RectangleArea(xTouch, yTouch, mDefaultRectWidth);
			mRect.add(ra);
		}
		return ra;
	}

	/**
	 * Tests against startX and startY with the frame's width, and returns the first match in list
	 * order.
	 */
	private RectangleArea getTouchedRect(int x, int y) {
		Iterator<RectangleArea> itor = mRect.iterator();
		while (itor.hasNext()) {
			RectangleArea ra = itor.next();
			if (x >= ra.startX && x <= ra.startX + ra.width && y >= ra.startY && y <= ra.startY + ra.width) {
				return ra;
			}
		}
		return null;
	}

	/**
	 * While a pinch is running, the scale listener keeps mCurrentScaleFactor itself; other zooms
	 * copy the new scale here.
	 */
	@Override
	protected void onZoom(float scale) {
		super.onZoom(scale);

		if (!mScaleDetector.isInProgress()) {
			mCurrentScaleFactor = scale;
		}
	}

	/**
	 * Alternates between zoom-in and reset. Zooming in adds one step when two steps still fit
	 * under maxZoom; otherwise it returns maxZoom and flips the direction. For example, maxZoom 4
	 * with step 2 at scale 1 gives 1 + 4 = 5 > 4, so it returns 4 and the next tap returns 1.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		if (mDoubleTapDirection == 1) { // double tap to zoom in
			// Zoom in to maxZoom
			if ((scale + (mScaleFactor * 2)) <= maxZoom) {
				return scale + mScaleFactor;
			} else {
				mDoubleTapDirection = -1;
				return maxZoom;
			}
		} else { // double tap to zoom out
			mDoubleTapDirection = 1;
			return 1f;
		}
	}

	/**
	 * Appends one region without touching showList.
	 */
	public void setTouchResponseArea(TAGRectF r)
	{
		if(singelTapResponseArea!=null){
			singelTapResponseArea.add(r);
		}
	}
	
	/**
	 * Replaces the regions and marks every region with a non-empty tag name as shown. getTagName
	 * must not return null.
	 */
	public void setTouchResponseArea(ArrayList<TAGRectF> ra)
	{
		singelTapResponseArea.clear();
		if(singelTapResponseArea!=null){
			singelTapResponseArea.addAll(ra);
			for(int i=0;i<singelTapResponseArea.size();i++){
				if(!singelTapResponseArea.get(i).getTagName().isEmpty())
					showList.add(i);
			}
		}
	}
	public void clearTouchResponseArea(){
		if(singelTapResponseArea!=null){
			singelTapResponseArea.clear();
			showList.clear();
		}
	}
	/**
	 * The region is given in bitmap coordinates and the point in view coordinates.
	 */
	protected boolean clickRegionRect(RectF origin_rect, Matrix mBaseMatrix, Matrix mSuppMatrix, float x, float y)
	{
		RectF r = getTransformedRectF(origin_rect,mBaseMatrix,mSuppMatrix);
        boolean result = (r.contains(x, y));
		return result;
	}
	
	protected RectF getRegionRect(RectF origin_rect, Matrix mBaseMatrix, Matrix mSuppMatrix)
	{
		RectF r = getTransformedRectF(origin_rect,mBaseMatrix,mSuppMatrix);
		return r;
	}
	
    
    /**
     * Works on a copy, so the caller's rect is unchanged. Mapping through mBaseMatrix first and
     * then mSuppMatrix applies the fitted placement before the user's zoom and pan.
     */
    protected RectF getTransformedRectF(RectF origin_rect, Matrix mBaseMatrix, Matrix mSuppMatrix)
    {
    	RectF result = new RectF(origin_rect);
        mBaseMatrix.mapRect(result);
        mSuppMatrix.mapRect(result);
        return result;
    }
    /**
     * Only sets a flag; the next onDraw centres the frame.
     */
    public void rotateDeviceRedrawRect() {
		moveRectToCenter = true;
		invalidate();
	}
    
    /**
     * Draws each frame at the view centre and moves frame 0 and xTouch and yTouch there, so later
     * drags start from the centre. Exceptions are logged rather than thrown.
     */
    public void moveRectToCenter(Canvas canvas) {
    	if (canvas != null) {
    		Iterator<RectangleArea> itor = mRect.iterator();
			while (itor.hasNext()) {
				RectangleArea ra = itor.next();
    	        try {
    	            float left = getWidth() / 2 - ra.width/2;
    	            float right = getWidth() / 2 + ra.width/2;
    	            float top = getHeight() / 2 - ra.width/2;
    	            float bottom = getHeight() / 2 + ra.width/2;
    	            RectF rectangleRect = new RectF((int) left, (int) top, (int) right, (int) bottom);
    	            Path rectanglePath = new Path();
    	            rectanglePath.addRoundRect(rectangleRect, rectCorners, Path.Direction.CW);
    	            canvas.drawPath(rectanglePath, mRectPaint);
    	            mRect.get(0).centerX = getWidth() / 2;
    	            xTouch = getWidth() / 2;
    	            mRect.get(0).centerY = getHeight() / 2;
    	            yTouch = getHeight() / 2;
    	            mRect.get(0).left = xTouch-mRect.get(0).width / 2;
    	            mRect.get(0).top = yTouch-mRect.get(0).width / 2;
    	        } catch (Exception e) {
    	            Log.e("ImageViewMatrix", e.getMessage());
    	        }
			}
    		
    	}
    	moveRectToCenter = false;
    }
    
    /**
     * True only when the whole frame lies inside the mapped photo.
     */
    private boolean checkTouchInPhoto(float left, float top, float right, float bottom) {
    	RectF rect = getRegionRect(getRawBitmapRect(), mBaseMatrix, mSuppMatrix);
    	return rect.contains(left, top, right, bottom);
    }
    
    /**
     * Checks which of the frame's four corners lie inside the photo. All four inside means in
     * range; three or more outside means a corner. Otherwise a side is named by which pair is
     * outside, checked in the order top, left, right, bottom; any other case returns 0.
     */
    private int checkTouchOutSidePhotoRange(float left, float top, float right, float bottom) {
    	RectF rect = getRegionRect(getRawBitmapRect(), mBaseMatrix, mSuppMatrix);
    	boolean isOverLeft = rect.contains(left, top);
    	boolean isOverRight = rect.contains(right, top);
    	boolean isOverBottomRight = rect.contains(right, bottom); 
    	boolean isOverBottomLeft = rect.contains(left, bottom);
    	if (isOverLeft && isOverRight && isOverBottomLeft && isOverBottomRight) {
    		return TOUCH_INSIDE_RANGE;
    	} else if ((!isOverLeft && !isOverRight && !isOverBottomLeft)
    			|| (!isOverLeft && !isOverRight && !isOverBottomRight)
    			|| (!isOverRight && !isOverBottomRight && !isOverBottomLeft)
    			|| (!isOverBottomRight && !isOverBottomLeft && !isOverLeft)) {
    		return TOUCH_OUTSIDE_CORNER;
    	} else if (!isOverLeft && !isOverRight) {
    		return TOUCH_OUTSIDE_TOP;
    	} else if (!isOverLeft && !isOverBottomLeft) {
    		return TOUCH_OUTSIDE_LEFT;
    	} else if (!isOverRight && !isOverBottomRight) {
    		return TOUCH_OUTSIDE_RIGHT;
    	} else if (!isOverBottomLeft && !isOverBottomRight) {
    		return TOUCH_OUTSIDE_BOTTOM;
    	} else {
    		return 0;	
    	}
    }
    
    /**
     * Corner radii (x, y pairs for four corners) for the rounded frame.
     */
    float[] rectCorners = {4,4,4,4,4,4,4,4};

    /**
     * When the centre flag is set, it is cleared first and the centring path draws instead.
     * Otherwise each frame's bounds come from its centre and half width, rounded inward. For
     * example, centre 300 with width 120 gives left 240 and right 360. A frame that does not fit
     * is drawn at its last fitting bounds.
     */
    @Override
    public void onDraw(Canvas canvas)  {
    	super.onDraw(canvas);
		if (moveRectToCenter) {
			moveRectToCenter = false;
			moveRectToCenter(canvas);
		} else {
			Iterator<RectangleArea> itor = mRect.iterator();
			while (itor.hasNext()) {
				RectangleArea ra = itor.next();
				float left = (float) Math.ceil(ra.centerX - (ra.width/2));
				float right = (float) Math.floor(ra.centerX + (ra.width/2));
				float top = (float) Math.ceil(ra.centerY - (ra.width/2));
				float bottom = (float) Math.floor(ra.centerY + (ra.width/2));
		            RectF rectanglePhotoRect;
	            if (checkTouchInPhoto(left, top, right, bottom)) {
	            	oldLeft = left;
	            	oldTop = top;
	            	oldRight = right;
	            	oldBottom = bottom;
					rectanglePhotoRect = new RectF((int) left, (int) top, (int) right, (int) bottom);
				} else {
					rectanglePhotoRect = new RectF((int) oldLeft, (int) oldTop, (int) oldRight, (int) oldBottom);
				}
	            Path rectanglePhotoPath = new Path();
				rectanglePhotoPath.addRoundRect(rectanglePhotoRect, rectCorners, Path.Direction.CW);
				canvas.drawPath(rectanglePhotoPath, mRectPaint);
			} 
		}

    }

    /**
     * Scales by densityDpi / 160. For example, 14 dp at 320 dpi gives 28 px.
     */
    public static float convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Inverse of convertDpToPixel, with the same density ratio.
     */
    public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Builds a closed label outline: a triangle tip at the root point, then a box below it. The
     * box is the text width plus 40 wide, and TEXT_Height plus a third of it high. For example,
     * text 60 wide with TEXT_Height 28 gives a box 100 wide spanning root y + 7.5 to y + 44.5.
     */
    private Path getTagTextFrame(String name, float triangleRootX, float triangleRootY) {
    	float textRectWidth = mTextPaint.measureText(name) + (TAG_TEXT_PADDING * 2);
    	
    	Path path = new Path();
    	path.moveTo(triangleRootX, triangleRootY);
    	path.lineTo((float) (triangleRootX - (TAG_TRIANGLE_SIDE_LENGTH/2)), (float) (triangleRootY + TAG_TRIANGLE_HEIGHT));
    	path.lineTo((float) (triangleRootX - (textRectWidth/2)), (float) (triangleRootY + TAG_TRIANGLE_HEIGHT));
    	path.lineTo((float) (triangleRootX - (textRectWidth/2)), (float) (triangleRootY + TEXT_Height + TAG_TRIANGLE_HEIGHT + TEXT_Height /3));
    	path.lineTo((float) (triangleRootX + (textRectWidth/2)), (float) (triangleRootY + TEXT_Height + TAG_TRIANGLE_HEIGHT + TEXT_Height /3));
    	path.lineTo((float) (triangleRootX + (textRectWidth/2)), (float) (triangleRootY + TAG_TRIANGLE_HEIGHT));
    	path.lineTo((float) (triangleRootX + (TAG_TRIANGLE_SIDE_LENGTH/2)), (float) (triangleRootY + TAG_TRIANGLE_HEIGHT));
    	path.lineTo((float) triangleRootX, (float) triangleRootY);
    	return path;
    }
    
	/**
	 * Left adds 90 degrees and right subtracts 90 from the current rotateDegree.
	 */
	public void rotate90(boolean isLeft){
    	int diff = isLeft?1:-1;
    	diff *= 90;
    	setRotateDegree(rotateDegree+diff);
    	invalidate();	
	}
	
	/**
	 * Does nothing when the rotation is already 0. isReset only controls the redraw.
	 */
	public void resetRotate(boolean isReset){
    	if(rotateDegree !=0){
    		setRotateDegree(0);
        	if(isReset)
        		invalidate();
    	}
	}
	
	/**
	 * Clears the user's zoom and pan by resetting mSuppMatrix and reapplying the image matrix, and
	 * skips this when the tracked scale is 1.
	 */
	public void resetScaleAndMove(){
		if(mSuppMatrix!=null && mCurrentScaleFactor != 1.0){
			mSuppMatrix.reset();
			setImageMatrix(getImageViewMatrix());
		}
	}
	
	/**
	 * Returns the superclass result unchanged.
	 */
	@Override
	public float[] getTranslatedOffset(){
		float[] cotent = super.getTranslatedOffset();
		return cotent;
	}
}
