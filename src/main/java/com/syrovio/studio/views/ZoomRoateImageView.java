package com.syrovio.studio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Photo under the overlay frame: one finger drags it, two fingers zoom and rotate it about their
 * midpoint. The frame is half see-through while a finger is down and opaque otherwise, and the
 * view ignores touches while it is not focusable.
 */
public class ZoomRoateImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private ImageView mFrame;
	private float mLastX, mLastY, mLastDistance, mLastAngle;

	public ZoomRoateImageView(Context context) {
		super(context);
		// Only with MATRIX does setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		setFocusable(true);
	}

	public void setFrameView(ImageView frame) {
		mFrame = frame;
	}

	public void setWaterMark(Bitmap photo) {
		setImageBitmap(photo);
	}

	/**
	 * placing the photo's top-left corner at (x, y), at its own size
	 * */
	public void updatePosition(int x, int y) {
		// setTranslate discards any scale and rotation from earlier gestures.
		mMatrix.setTranslate(x, y);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		// Touches stop reaching this view once it is not focusable, so the frame is made opaque
		// here or it could stay half see-through.
		if (!focusable && mFrame != null) {
			mFrame.setAlpha(1f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch go on to other views.
		if (!isFocusable()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The frame must be set before the first touch.
			mFrame.setAlpha(.5f);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Baselines for the pinch; the next move measures against them.
			mLastDistance = distance(event);
			mLastAngle = angle(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays down carries on the drag
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stay);
			mLastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the first two pointers are used; further fingers are ignored.
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				float angle = angle(event);
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;
				// Scaling and rotating about the midpoint keeps the point between the fingers in
				// place. Fingers spreading from 100 to 200 apart scale by 2.
				mMatrix.postScale(distance / mLastDistance, distance / mLastDistance, midX, midY);
				mMatrix.postRotate(angle - mLastAngle, midX, midY);
				mLastDistance = distance;
				mLastAngle = angle;
			} else {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			}
			// Updated in both branches, so a return to one finger drags from its current position.
			mLastX = event.getX();
			mLastY = event.getY();
			setImageMatrix(mMatrix);
			break;
		case MotionEvent.ACTION_UP:
			mFrame.setAlpha(1f);
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		// Degrees in -180..180. Crossing that edge gives a difference near 360, which rotates the
		// same as the small turn.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
