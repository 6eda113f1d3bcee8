/*
 * Single callback receiving x and y coordinates during a move animation.
 */
package melmetix.polites.android;

public interface MoveAnimationListener {
	public void onMove(float x, float y);
}
