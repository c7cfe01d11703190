/*
 * Shows a confirmation dialog chosen by an intent extra and returns the answer to the caller
 * through setResult. onCreate reads INTENT_DIALOG_KIND; for DIALOG_KIND_FINISH_APP it shows a
 * yes/no dialog. Each path ends in finishDialog, which echoes the kind back so the caller can tell
 * which dialog answered.
 */
package com.vellatro.ottamawinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class DialogActivity extends Activity {
	public static final int REQUEST_CODE = 40000;
	public static final String INTENT_DIALOG_KIND = "INTENT_DIALOG_KIND";
	public static final String INTENT_RESULT = "INTENT_RESULT";
	
	public static final int DIALOG_KIND_FINISH_APP = 1;
	public boolean mResult;
	
	public int mDialogKind;
	public static final String TAG = "DialogActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra gives 0. That matches no kind, so the default branch cancels immediately
		// without showing anything.
		mDialogKind = intent.getIntExtra(INTENT_DIALOG_KIND, 0);
		switch (mDialogKind) {
			case DIALOG_KIND_FINISH_APP:
				dialogFinishApp();
				break;
			default:
				finishDialog(RESULT_CANCELED);
				break;
		}
	}
	
	
	
	private void dialogFinishApp() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// ダイアログの設定
		alertDialogBuilder.setTitle(R.string.dialog_finish_check_msg); // タイトルを設定 
		alertDialogBuilder.setMessage(R.string.dialog_finish_app_msg); // メッセージを設定
		alertDialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishDialog(RESULT_OK);				
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.no, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishDialog(RESULT_CANCELED);
			}
		});
		alertDialogBuilder.setCancelable(false); // ボタン以外ではダイアログを閉じない
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * val is RESULT_OK or RESULT_CANCELED. The kind goes back under the same key the request used.
	 */
	private void finishDialog(int val)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_DIALOG_KIND, mDialogKind);
		intent.putExtras(bundle);
		setResult(val, intent);
		finish();
	}
}
