/*
 * Receives each fling step's offset, then one completion call when it stops.
 */
package melmetix.polites.android;

public interface FlingAnimationListener {
	public void onMove(float amtX, float amtY);
	public void onComplete();
}
