/*
 * Runs one Facebook SDK job, chosen by the "Facebook_type" extra: login, logout, or posting text
 * with an optional photo. The outcome goes back to the caller as an FB_RESPONS_* result code
 * before the activity finishes. onCreate restores or creates the active Session and then acts by
 * type. The callback registered in onStart routes session changes to onSessionStateChange, which
 * ends login and logout or drives the post flow. Posting runs from showPostDialog to the post
 * button, then preparePublish, which asks for publish_actions if missing, then doPost and finally
 * showPublishResult.
 */
package com.vellatro.ottamawinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FacebookActivity extends Activity {
	private static final String TAG = "FacebookActivity";
	/**
	 * Reassigned in every onCreate; showLoginFacebookDialog builds its AlertDialog on this
	 * instance.
	 */
	private static Activity me = null;
	private static final List<String> PERMISSION = Arrays.asList("publish_actions");
	public static final int REQUEST_CODE_POST = 30000;	
	public static final int LOGIN = 0;
	public static final int LOGOUT = 1;
	public static final int POST = 2;
	public static final int REQUEST_CODE_LOGIN = 31000;
	public static final int REQUEST_CODE_LOGOUT = 32000;
	/**
	 * These codes are handed to setResult. Code 3 is chosen in showPublishResult when Facebook
	 * returns error 506.
	 */
	public static final int FB_RESPONS_OK = 0;//通知：FBに成功したとき。
	public static final int FB_RESPONS_CANCELED = 1;//通知：キャンセルされたとき。
	public static final int FB_RESPONS_FAILED_FB = 2;//通知：よくある何らかの理由で失敗したとき。
	public static final int FB_RESPONS_OVERLAP_FB = 3;//同じ投稿を重複して投稿しなように。 
	
	private int mType;
	private String mText; //テキストのため...enum？
	private String mPicturePath;
	private Bitmap mPicture; //写真の実体
	private CostomDialog mPostDialog;
	private ImageButton closeBtn;
	private ImageButton postBtn;
	private EditText mEditText;
	private ImageView mImageView;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set only for POST. True means the session was already open when the dialog was shown. False
	 * means a login was started first, so the first OPENED state shows the login prompt instead of
	 * posting.
	 */
	private boolean isOpend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		me = this;
		this.setTheme(android.R.style.Theme_Translucent);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//Intentからデータを受け取る
		Intent intent = getIntent();
		// A missing extra gives 0, which is LOGIN.
		mType = intent.getIntExtra("Facebook_type", 0);
		mText = intent.getStringExtra("INTENT_SNS_TEXT");
		mPicturePath = intent.getStringExtra("INTENT_SNS_PICTURE_PASS");
		

		Session session = Session.getActiveSession();
		// Session setup runs only when there is no active session. It restores from saved state if
		// possible, else creates a new one. A cached token (CREATED_TOKEN_LOADED) is opened for
		// read without user interaction.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Session.OpenRequest openRequest = new Session.OpenRequest(this);
				session.openForRead(openRequest);
			}
		}
		
		// session is non-null here: either it was active already or it was set just above.
		switch (mType) {
		case LOGIN:
			if (!session.isOpened()) {
				doLogin();
			}
			else {
				setResult(FB_RESPONS_OK);//すでにログインしているので
				finish();
			}
			break;
		case LOGOUT:
			if (!session.isClosed()) {
				// The activity stays open on this path. Finishing for LOGOUT is left to
				// onSessionStateChange once the session reports closed.
				session.closeAndClearTokenInformation();
			}
			else {
				setResult(FB_RESPONS_OK);//すでにログアウトしているので
				finish();
			}
			break;
		case POST:			
			if (!session.isOpened()) {
				doLogin();
				isOpend = false;
			}
			else {
				showPostDialog();
				isOpend = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The callback is attached only between onStart and onStop, so state changes reach
		// onSessionStateChange only while the activity is started.
		Session.getActiveSession().addCallback(statusCallback);
		Log.v(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG, "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		Log.v(TAG, "onResume");
		SessionState state = session.getState();
		// Closed or failed states are only logged here; no result is set.
		if (state.equals(SessionState.CLOSED_LOGIN_FAILED)
				|| state.equals(SessionState.CLOSED)) {
			Log.v(TAG, "Facebook logout");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the SDK's login or permission screens. OK sets FB_RESPONS_OK.
		// Cancel re-enables the post dialog controls that the post button disabled, if the dialog
		// exists. Other codes leave the result unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			setResult(FB_RESPONS_OK);
			break;
		case Activity.RESULT_CANCELED:
			if (mEditText != null) {
				mEditText.setFocusable(true);
				mEditText.setFocusableInTouchMode(true);
				mEditText.setEnabled(true);
				postBtn.setClickable(true);
				closeBtn.setClickable(true);
			}
			setResult(FB_RESPONS_CANCELED);
			break;
		}
		Session session = Session.getActiveSession();
		if (session != null) {
			// The SDK must receive the result to complete the open or permission request. If the
			// session is still not open afterwards, the activity finishes with whatever result was
			// set above.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			if (!session.isOpened()) {
				finish();
			}
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}
	
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		switch (mType) {
		case LOGIN:
			if (session.isOpened()) {
				setResult(FB_RESPONS_OK);
				finish();
			}
			break;
		case LOGOUT:
			if (session.isClosed()) {
				setResult(FB_RESPONS_OK);
				finish();
			}
			break;
		case POST:
			// For the first OPENED state after a login started from POST, the user is asked before
			// the dialog appears. The return keeps the post from proceeding here.
			if (state==SessionState.OPENED && !isOpend){
				showLoginFacebookDialog();
				return;
			}
			// Cancel and authorization errors are only logged. OPENED_TOKEN_UPDATED follows a
			// granted publish permission request, so posting resumes here.
			if (exception instanceof FacebookOperationCanceledException
					|| exception instanceof FacebookAuthorizationException) {
				Log.v(TAG, "error occured:"+exception.getMessage());
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				doPost();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a session for the user. An unopened, unclosed session (for example CREATED) is
	 * replaced with a fresh one and opened for read. A closed or failed session goes through
	 * openActiveSession with login UI allowed.
	 */
	private void doLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened()) {
			if (!session.isClosed()) {
				session = new Session(this);
				Session.setActiveSession(session);
			}
			Log.v(TAG, "session  " +  session.getState());
			if (session.isClosed() || session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
				Session.openActiveSession(this, true, statusCallback);
			}
			else {
				Session.OpenRequest openRequest = new Session.OpenRequest(this);
				session.openForRead(openRequest);
			}
		}
		else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// A null session counts as lacking permission, so preparePublish does nothing in that
		// case.
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	private void preparePublish() {
		Session session = Session.getActiveSession();
		if (session != null){
		// With publish_actions the post goes out at once. Otherwise permission is requested, and
		// doPost is called later from onSessionStateChange on OPENED_TOKEN_UPDATED.
		if (hasPublishPermission()) {
			doPost();
		} else {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						this, PERMISSION);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
	}

	private void doPost() {
		Log.v(TAG, "doPost");

		// The text comes from the dialog's field, so showPostDialog must have run first.
		final String message = mEditText.getText().toString();
		Session session = Session.getActiveSession();

		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				showPublishResult(message, response.getGraphObject(),
						response.getError());
			}
		};
		Request request;
		// A loaded bitmap is uploaded as a photo with the text as its caption; otherwise a plain
		// status update is sent. Both run asynchronously and report to showPublishResult.
		if (mPicture != null) {
			request = Request.newUploadPhotoRequest(session, mPicture,
					callback);
			Bundle params = request.getParameters();
			params.putString("message", message);
		} else {
			request = Request.newStatusUpdateRequest(session, message, callback);
		}
		request.executeAsync();
	}

	private void showPublishResult(String message, GraphObject result,
			FacebookRequestError error) {
		mPostDialog.dismiss();
		if (error == null) {
			setResult(FB_RESPONS_OK);			
		} else {
			// Error code 506 maps to the duplicate-post result; any other error maps to
			// FB_RESPONS_FAILED_FB.
			switch (error.getErrorCode()) {
			case 506:
				setResult(FB_RESPONS_OVERLAP_FB);
				break;
			default:
				setResult(FB_RESPONS_FAILED_FB);				
			}
		}
		finish();
	}

	private void showPostDialog() {
		mPostDialog = new CostomDialog(this);
		mPostDialog.setContentView(R.layout.dialog_post);
		mEditText = (EditText) mPostDialog.findViewById(R.id.dialog_text);
		mEditText.setText(mText);
		mImageView = (ImageView) mPostDialog.findViewById(R.id.dialog_egg_image);
		// The picture is shown only when external storage is mounted and a path was given. The
		// text field's left padding is then zeroed so it sits beside the image.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& mPicturePath != null) {
			mEditText.setPadding(0, mEditText.getPaddingTop(),
					mEditText.getPaddingRight(), mEditText.getPaddingBottom());
			File file = new File(mPicturePath);
			mImageView.setImageURI(Uri.fromFile(file));
			mImageView.setVisibility(View.VISIBLE);
			// 写真のBitmapファイル取得
			String fname = getFileName(mPicturePath);
			if(fname!=null){
				InputStream is = null;
				try {
					is = openFileInput(fname);
				} catch (FileNotFoundException e) {
					Log.v(TAG,e.toString());
				}
				mPicture = BitmapFactory.decodeStream(is);
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.v(TAG,e.toString());
					}
				}
			}
		} else {
			mImageView.setVisibility(View.GONE);
		}
		// Closing the dialog with back or an outside touch reports FB_RESPONS_CANCELED, the same
		// as the close button.
		mPostDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) {
				mPostDialog.dismiss();
				setResult(FB_RESPONS_CANCELED);
				finish();
			}
		});
		closeBtn = (ImageButton) mPostDialog.findViewById(R.id.dialog_btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(FB_RESPONS_CANCELED);
				mPostDialog.dismiss();
				finish();
			}
		});
		postBtn = (ImageButton) mPostDialog.findViewById(R.id.dialog_btn_post);
		postBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Input and both buttons are locked while publishing. onActivityResult unlocks
				// them if the permission request is cancelled.
				mEditText.setFocusable(false);
				postBtn.setClickable(false);
				closeBtn.setClickable(false);
				preparePublish();
			}
		});
		mPostDialog.show();
	}
	
	private void showLoginFacebookDialog() {	
		AlertDialog.Builder dialog = new AlertDialog.Builder(me);
		dialog.setTitle(R.string.dialog_login_title);
		dialog.setMessage(R.string.dialog_login_fb);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showPostDialog();
			}
		});
		dialog.show();
	}
	
	/**
	 * Returns the text after the last '/'. For example, "/data/eggs/egg.png" gives "egg.png", a
	 * path with no '/' comes back whole, and null gives null.
	 */
	private String getFileName(String path){
		String str = null;
		if(path!=null){
			String[] strs = path.split("/");
			str = strs[strs.length-1];
		}
		return str;
	}
}
