/*
 * Drives an ImageView's image matrix from touch gestures. The drawn matrix is the product of a
 * base matrix that fits the picture centred in the view and a supplementary matrix holding the
 * user's zoom and pan. Pinch, drag, double tap and the zoom animation change only the
 * supplementary one and then call apply, which pulls the picture back into bounds and pushes the
 * product to the view. update must run after the picture or the view size changes, since it
 * rebuilds the base fit and clears the zoom.
 */
package com.calrafen.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view, pinch zooms (1x to 3x),
 * drag pans a zoomed picture, double tap zooms in or back out, a single tap goes to
 * OnViewTapListener. At the picture's edge a drag is left to the parent (a ViewPager).
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	/**
	 * Scales are relative to the fitted picture: 1 is the fit made by update, so the user can zoom
	 * from the fit up to three times it.
	 */
	private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

	private final ImageView mImageView;
	/**
	 * mDrawMatrix is also used as scratch by getDisplayRect; apply always rebuilds it before
	 * handing it to the view.
	 */
	private final Matrix mBaseMatrix = new Matrix(), mSuppMatrix = new Matrix(), mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						float factor = d.getScaleFactor();
						// The wanted scale is clamped and the step recomputed from it: at 2.8 with
						// a factor of 1.25 the target 3.5 becomes 3, so the step is 3 / 2.8, about
						// 1.07.
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
						factor = target / getScale();
						mSuppMatrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
						apply();
						return true;
					}
				});
		mGestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2 it zooms to 2, otherwise back to the fit, so a double tap at 2.5 returns
				// to 1.
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Pans are ignored during a pinch, so two-finger moves only zoom.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// dx and dy are the distance scrolled, opposite to the finger's motion, hence the
				// negation; apply then clamps the move.
				mSuppMatrix.postTranslate(-dx, -dy);
				apply();
				RectF r = getDisplayRect();
				ViewParent parent = mImageView.getParent();
				// The parent may take the drag when the picture is at the fit, when the finger
				// moves right with the left edge already at the view's left, or when it moves left
				// with the right edge at the view's right; the one-pixel slack covers float
				// rounding.
				boolean atEdge = r == null || getScale() <= MIN_SCALE
						|| (dx < 0 && r.left >= -1) || (dx > 0 && r.right <= mImageView.getWidth() + 1);
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(!atEdge);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public float getScale() {
		// Only scale and translation are ever applied to the supplementary matrix, so its X scale
		// entry is the zoom.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		// Blocking the parent on the first touch keeps it from taking the gesture before onScroll
		// decides whether the drag is at an edge.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestures.onTouchEvent(ev);
		return true;
	}

	/** Fits the picture to the view again (new picture or new size) and resets the zoom. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// With no picture, a picture without size, or an unmeasured view, the base stays the
		// identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.set(mBaseMatrix);
		// The picture's own bounds are mapped through the fit and then the user zoom, giving where
		// it is drawn in view coordinates.
		mDrawMatrix.postConcat(mSuppMatrix);
		mDrawMatrix.mapRect(r);
		return r;
	}

	/** Keeps the picture centred when smaller than the view and its edges inside otherwise. */
	private void apply() {
		RectF r = getDisplayRect();
		if (r != null) {
			float vw = mImageView.getWidth(), vh = mImageView.getHeight(), dx = 0, dy = 0;
			// A picture 800 wide in a 1080 view with left 100 gets dx = (1080 - 800) / 2 - 100 =
			// 40, which centres it; one 2000 wide with left 50 gets dx = -50, so no gap shows at
			// the left.
			if (r.width() <= vw) {
				dx = (vw - r.width()) / 2 - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < vw) {
				dx = vw - r.right;
			}
			if (r.height() <= vh) {
				dy = (vh - r.height()) / 2 - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < vh) {
				dy = vh - r.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/** Animates the zoom to the given scale around (x, y). */
	private void zoomTo(final float target, final float x, final float y) {
		final float start = getScale();
		final long startTime = System.currentTimeMillis();
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (System.currentTimeMillis() - startTime) / 200f);
				// Each frame aims at a linear mix of start and target over 200 ms and divides by
				// the current scale, because postScale multiplies: from 1 to 2, at 100 ms the aim
				// is 1.5, so at a current 1.2 the step is 1.25.
				float factor = (start + (target - start) * t) / getScale();
				mSuppMatrix.postScale(factor, factor, x, y);
				apply();
				// No frame is posted after the one that reaches t = 1; apply after each step keeps
				// the picture in bounds, which can shift it away from the tap point.
				if (t < 1f) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						SDK16.postOnAnimation(mImageView, this);
					} else {
						mImageView.postDelayed(this, 16);
					}
				}
			}
		});
	}

	/** Told of a single tap on the view, with the tap's position in the view. */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
