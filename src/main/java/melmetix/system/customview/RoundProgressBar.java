/*
 * Draws a ring progress indicator: a full grey circle under a blue arc whose sweep is progress/max
 * of 360 degrees. The setters are synchronized and refresh with postInvalidate, so a worker thread
 * can change the values while onDraw reads progress through the synchronized getter.
 */
package melmetix.system.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上画出 progress / max 对应的圆弧，从正上方顺时针开始
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor = Color.parseColor("#FFBDBDBD");//底环的颜色
	private int progressColor = Color.parseColor("#FF1E88E5");//进度圆弧的颜色
	private float roundWidth;//圆环的宽度
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp converted to pixels; for example, density 2.0 gives a 16 px stroke.
		roundWidth = 8 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the stroke is subtracted because the stroke is centred on the path and must stay
		// inside the view; a 200×160 view with a 16 px stroke gives 80 - 8 = 72.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		oval.set(centreX - radius, centreY - radius, centreX + radius,
				centreY + radius);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);
		paint.setColor(progressColor);
		// With max 100 and progress 25, the sweep is 90 degrees, which is a quarter ring starting
		// at the top.
		canvas.drawArc(oval, -90, 360f * getProgress() / max, false, paint);
	}

	/**
	 * 可以在非UI线程调用
	 */
	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，超过max时按max画；可以在非UI线程调用，用postInvalidate刷新
	 */
	public synchronized void setProgress(int progress) {
		// Clamping to max keeps the arc at most a full circle.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
