/*
 * Stand-in for GameFeat's GameFeatAppController (offer wall and popup ads). Ad services are not
 * part of this project: the wall and the popups are plain dialogs, and a popup without a network
 * (no ad can load) reports onViewError instead of showing.
 */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.basicinc.gamefeat.android.sdk.view.listener.GameFeatPopupListener;

public class GameFeatAppController {
	private static final String TITLE = "GameFeat";
	private static final String AD_TEXT = "広告";

	public void activateGF(Activity activity, boolean a, boolean b, boolean c) {
	}

	/**
	 * The probability is ignored, so every popup call shows whenever a network exists, whereas the
	 * real SDK shows popups at the rate set here.
	 */
	public void setPopupProbability(int probability) {
	}

	public void show(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(TITLE).setMessage("オファーウォール")
				.setPositiveButton("閉じる", null).show();
	}

	public void showPopupAdDialog(Activity activity, GameFeatPopupListener listener) {
		showPopup(activity, listener, false);
	}

	public void showExitPopupAdDialog(Activity activity, GameFeatPopupListener listener) {
		showPopup(activity, listener, true);
	}

	private void showPopup(Activity activity, final GameFeatPopupListener listener, boolean exit) {
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			listener.onViewError();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(TITLE).setMessage(AD_TEXT)
				.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickClosed();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						listener.onDismiss();
					}
				});
		if (exit) {
			builder.setPositiveButton("終了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickFinished();
				}
			});
		}
		builder.show();
		listener.onViewSuccess();
	}
}
