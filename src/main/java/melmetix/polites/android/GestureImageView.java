package melmetix.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView the user pinches to zoom, drags and flings. The image starts fitted and centred;
 * it zooms about the middle of the two fingers between its fitted size and MAX_ZOOM times that,
 * and never leaves an edge gap on an axis where it is larger than the view (a smaller axis stays
 * centred). A fling runs a FlingAnimation, one update per frame on the UI thread.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 5.0f;
	private static final long FRAME = 16;

	private final Matrix matrix = new Matrix();
	private float scale = 1.0f;
	private float minScale = 1.0f;
	private float maxScale = MAX_ZOOM;
	// centre of the image in view coordinates
	private float x;
	private float y;

	private float lastX;
	private float lastY;
	private float startDistance;
	private float startScale;

	private GestureDetector flingDetector;
	private FlingAnimation flingAnimation;

	private Animation animation;
	private long lastFrame;
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			Animation running = animation;
			if(running == null) {
				return;
			}
			boolean more = running.update(GestureImageView.this, now - lastFrame);
			lastFrame = now;
			if(more && animation == running) {
				postDelayed(this, FRAME);
			}
			else if(animation == running) {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		flingAnimation = new FlingAnimation();
		flingAnimation.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float amtX, float amtY) {
				moveBy(amtX, amtY);
			}

			@Override
			public void onComplete() {
			}
		});
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flingAnimation.setVelocityX(velocityX);
				flingAnimation.setVelocityY(velocityY);
				animationStart(flingAnimation);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's own constructor gets here before init
		if(flingAnimation != null) {
			reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** Fits the image into the view and centres it. */
	private void reset() {
		animationStop();
		if(getImageWidth() <= 0 || getWidth() <= 0) {
			return;
		}
		minScale = Math.min((float) getWidth() / getImageWidth(), (float) getHeight() / getImageHeight());
		maxScale = minScale * MAX_ZOOM;
		scale = minScale;
		x = getWidth() / 2.0f;
		y = getHeight() / 2.0f;
		redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(getImageWidth() <= 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			animationStop();
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// a pinch belongs to the image, not to a pager around it
			getParent().requestDisallowInterceptTouchEvent(true);
			startDistance = distance(event);
			startScale = scale;
			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount() > 1) {
				if(startDistance > 0) {
					zoomTo(startScale * distance(event) / startDistance,
							(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
			}
			else {
				moveBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays drags on from where it is
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			startDistance = 0;
			break;
		default:
			break;
		}
		flingDetector.onTouchEvent(event);
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Scales to newScale (kept within the fitted size and MAX_ZOOM times it), keeping the point (fx, fy) still. */
	private void zoomTo(float newScale, float fx, float fy) {
		newScale = Math.max(minScale, Math.min(maxScale, newScale));
		x = fx + (x - fx) * newScale / scale;
		y = fy + (y - fy) * newScale / scale;
		scale = newScale;
		setPosition(x, y);
	}

	private void moveBy(float dx, float dy) {
		setPosition(x + dx, y + dy);
	}

	private void setPosition(float x, float y) {
		this.x = bound(x, getImageWidth() * scale, getWidth());
		this.y = bound(y, getImageHeight() * scale, getHeight());
		redraw();
	}

	private static float bound(float centre, float size, int view) {
		if(size <= view) {
			return view / 2.0f;
		}
		float half = size / 2.0f;
		return Math.max(view - half, Math.min(half, centre));
	}

	private void redraw() {
		matrix.setScale(scale, scale);
		matrix.postTranslate(x - getImageWidth() * scale / 2, y - getImageHeight() * scale / 2);
		setImageMatrix(matrix);
	}

	/** Lets a pager take the swipe only when the image has no more to show that way. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		float half = getImageWidth() * scale / 2;
		if(direction < 0) {
			return x - half < 0;
		}
		return x + half > getWidth();
	}

	private void animationStart(Animation animation) {
		animationStop();
		this.animation = animation;
		lastFrame = SystemClock.uptimeMillis();
		postDelayed(animator, FRAME);
	}

	private void animationStop() {
		animation = null;
		removeCallbacks(animator);
	}

	public float getScale() {
		return scale;
	}

	public float getImageX() {
		return x;
	}

	private int getImageWidth() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicWidth();
	}

	private int getImageHeight() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicHeight();
	}
}
