package net.taltaria.lottery.widget.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the whole image and zooms it (1x to 3x) around the fingers of a pinch. Its drawing cache
 * is on, as the preview shares and saves from it.
 */
public class PhotoView extends ImageView {

	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setDrawingCacheEnabled(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 3f));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1 || scale > 1f) {
			// Keeps the pager from taking a pinch, or a zoomed image, for a swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
