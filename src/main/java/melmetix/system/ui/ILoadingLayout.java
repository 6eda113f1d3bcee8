/*
 * Interface for a pull-to-refresh header or footer: it reports size and state and reacts to pull
 * distance.
 */
package melmetix.system.ui;

public interface ILoadingLayout {

	public static enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA;
	}

	public int getContentSize();

	public State getState();

	public void onPull(float scrollValue);

	public void setState(State state);
}
