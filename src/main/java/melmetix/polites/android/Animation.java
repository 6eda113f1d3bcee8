/*
 * One frame step on a GestureImageView, returning whether more frames should follow.
 */
package melmetix.polites.android;

public interface Animation {
    public boolean update(GestureImageView view, long elapsedTime);
}
