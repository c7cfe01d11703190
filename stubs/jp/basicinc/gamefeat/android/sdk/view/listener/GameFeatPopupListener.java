/*
 * Stand-in for GameFeat's popup listener. Ad services are not part of this project; the stand-in
 * controller calls these as the real popup would.
 */
package jp.basicinc.gamefeat.android.sdk.view.listener;

public interface GameFeatPopupListener {
	void onViewSuccess();

	void onViewError();

	void onClickFinished();

	void onClickClosed();

	void onDismiss();
}
