/*
 * Slows a fling frame by frame. Each update moves by the current velocity times the elapsed
 * seconds and hands that step to the listener, then shrinks both velocities by factor. Once
 * neither velocity exceeds threshold, it calls onComplete and returns false.
 */
package melmetix.polites.android;

public class FlingAnimation implements Animation {

	private FlingAnimationListener listener;
	private float factor = 0.95f;

	private float velocityX;

	private float velocityY;

	private float threshold = 10.0f;
	
	public FlingAnimation() {
		super();
	}
	
	@Override
	public boolean update(GestureImageView view, long elapsedTime) {
		
		// The step uses the velocity before decay: 1000 px/s over 16 ms gives 16.
		float amtX = (velocityX * (elapsedTime/1000.0f));
		float amtY = (velocityY * (elapsedTime/1000.0f));

		// velocity decays by a constant factor on every frame
		velocityX *= factor;
		velocityY *= factor;
		
		boolean more = (Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold);
		
		if(listener != null) {
			listener.onMove(amtX, amtY);
			if(!more) {
				listener.onComplete();
			}
		}
		
		return more;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
	
}
