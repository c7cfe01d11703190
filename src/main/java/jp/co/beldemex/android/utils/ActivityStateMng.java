package jp.co.beldemex.android.utils;

/**
 * Holds the life-cycle state that an activity last reported.
 */
public class ActivityStateMng {
	/**
	 * Only the last reported state is kept. Earlier ones are overwritten and not recorded
	 * anywhere.
	 */
	public enum ActivityState {
		START, RESTART, RESUME, PAUSE, STOP, DESTROY
	}

	/**
	 * Null until setState is first called, so getState can return null.
	 */
	private ActivityState mState;

	public void setState(ActivityState state) {
		mState = state;
	}

	public ActivityState getState() {
		return mState;
	}
}
