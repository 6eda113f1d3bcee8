/*
 * Callbacks for zoom scale with x and y offsets, plus completion.
 */
package melmetix.polites.android;

public interface ZoomAnimationListener {
	public void onZoom(float scale, float deltaX, float deltaY);
	public void onComplete();
}
