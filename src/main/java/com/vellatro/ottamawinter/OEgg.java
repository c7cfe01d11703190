/*
 * Hosts the native cocos2d-x game and bridges it to Android services. Native code calls the static
 * methods here, and the results go back through the `native*` callbacks. Most bridge methods post
 * their UI work to the single activity held in `me` with `runOnUiThread`. Purchases, Facebook
 * login/logout, SNS posts and the quit dialog run as child activities, and `onActivityResult`
 * routes each one back to native code by its request code. All shared state is static and is set
 * up in `onCreate`, so `onCreate` must run before any bridge method is called.
 */
package com.vellatro.ottamawinter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.view.listener.GameFeatPopupListener;
import jp.co.beldemex.android.utils.ActivityStateMng;
import jp.co.beldemex.android.utils.DataMng;
import jp.co.beldemex.android.utils.MemoryStatus;
import jp.co.beldemex.android.utils.PurchaseActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class OEgg extends Cocos2dxActivity {
	/**
	 * The running instance, set in onCreate; every static bridge method reaches the UI, assets and
	 * system services through it.
	 */
	static Activity me = null;

	//----< ライブラリロード >------------------------------------------------------------

    static {
        System.loadLibrary("game");
    }

	//----< public メンバー >------------------------------------------------------------
	public static final String TAG = "OEgg";

	/**
	 * These two action codes are what checkApplication switches on and what showNetworkErrorDialog
	 * compares mPostAction against to pick the Facebook or Twitter wording.
	 */
	public static final int SNS_TW_TWEET = 257;
	public static final int SNS_FB_WALL = 513;
	public static final int NETWORK_ERROR = 1000;
	public static final int POST_ERROR = 1001;
	public static final int SD_SAVE_ERROR = 1002;

	public static final String SNS_PICTURE_NAME = "SnsPostPicture.jpeg";
	/**
	 * Single-element selection-args array holding the path of the last shared picture, set by
	 * temporaryStrage; the home, back and quit handlers delete the matching media row when it is
	 * non-null.
	 */
	public static String[] mSavePath;

	//終了確認ダイアログの多重表示を防ぐフラグ
	private boolean mBackkeyGD = false;

	//投稿アクションの種類
	public static int mPostAction;

	//----< private メンバー >------------------------------------------------------------

	// ID
	private static final String SNS_TW_URL = "https://twitter.com/example_game";
	/**
	 * clickBunner matches its argument against this kind and SNS_FB_BUNNER_K to decide which page
	 * to open.
	 */
	private static final int SNS_TW_BUNNER_K = 769;
	private static final String SNS_FB_URL = "fb://profile/000000000000000";
	private static final String SNS_FB_WEB_URL = "https://www.facebook.com/example_game";
	private static final int SNS_FB_BUNNER_K = 1025;

	/**
	 * checkApplication reports a tweet client as available when any one of these packages is
	 * installed.
	 */
	private static final String[] TWEET_APPLICATION = {
		"com.twitter.android",
		"jp.r246.twicca",
		"jp.ne.biglobe.twipple",
		"com.handmark.tweetcaster",
		"com.levelup.touiteur",
		"net.janesoft.janetter.android.free",
		"com.hootsuite.droid.full",
		"com.seesmic"
	};
	/**
	 * Number of alarm slots; addNotifyBoil wraps mAlarmId back to 0 at this value and
	 * clrNotifyBoil cancels exactly this many slots.
	 */
	private static final int BOIL_EGG_MAX_NUM = 10;
	private static final int NOTIFICATION_ID = 1;
	private static final String PREF_FILE_NAME = "PreferencesData";
	/**
	 * SharedPreferences key under which the next alarm slot is persisted, so the slot sequence
	 * survives a restart.
	 */
	private static final String PREF_TAG_ALARM_ID = "AlarmId";
	private static final String PREF_TAG_PLAYDATA_MASTER_CRC = "MastC";
	private static final String PREF_TAG_PLAYDATA_BACKUP_CRC = "BackC";
	private static final String PLAYDATA_FILE_NAME = "savedata000.binary";
	//ライセンスキー
	public static final String LICENSE_KEY = "ZVVOVwNAOtxduxvT9j0ZJOXJDZKQMP4JPRUXFpQISKNCwQyuSBcqkpwxFbTRdnWLU+19hn/Nr53Hm1MTmh7FGFDVEGccNvhKnAEKGeBoFwt6SmzHD2+qX5Dyn1zvZntDL7WPvSG+TDbJ1tQVEpzZt1+BjEjlOWZuBjpPvc35CJQDiCYKLzi17nbM3xddi9oEOsoK9sPhLl9pCuDL73zOmzKjmjySxr895OIWJ01CtIUgBM4UGDggLmz51a/l9Oe779X2ADNqMDaTdqSCXEtcpKCLCCCj075bClwE+vx2hKOhwuPcdovi67GfxkCtFqoqiXAvql9y6rexqPcRhdfwoq4u9jyXgLMXwSRVoXelf/2YDIFh4S2nbx0hZBvQlhJ37qPXNUPC";

	/**
	 * Design resolution the layout is scaled from; the splash and letterbox bars are sized by
	 * fitting this 640x960 frame inside the screen.
	 */
	private static final float IPHONE_WIDTH = 640f;
	private static final float IPHONE_HEIGHT = 960f;
	private ActivityStateMng mActivityStateMng;

	private Cocos2dxHandler mHandler;
	private Cocos2dxGLSurfaceView mGLSurfaceView; // OpenGLのViewです
	private static LinearLayout mSplashLayout;
	private static AdView mAdView;
    private static CostomDialog mDialog;
    private static Dialog mAleartDialog;
    private static GameFeatAppController mGameFeatAppController;
    private static ProgressDialog mGameFeatWaitDialog;
    private static AlertDialog mAppEndAlertDialog;

    //Facebook処理種類のインテントキー
    public static final String FACEBOOK_TYPE = "Facebook_type";

    /**
     * Stored by LoginFacebook.
     */
    private static long mNativeObj;

	private static boolean mViewGameFeatPopup;
	/**
	 * Set by finishApp and showGameFeatPopup before they post UI work, then read inside the popup
	 * callbacks to decide whether to play a sound effect.
	 */
	private static boolean mPlaySeGameFeatPopup;
	/**
	 * Next alarm slot in 0..BOIL_EGG_MAX_NUM-1, loaded from preferences in onCreate and advanced
	 * by addNotifyBoil.
	 */
	private static int mAlarmId;

	/**
	 * When true, onCreate creates mMemoryStatus, which debugDisp then shows or hides.
	 */
	private static boolean MEMORY_DEBUG = true;
	private static MemoryStatus mMemoryStatus;

	//----< 形態操作関数 >----------------------------------------------------------------

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		android.util.Log.v(TAG, "onCreate");
		// Must be set before any static bridge method runs, since they all dereference `me`.
		me = this;

		//アクティビティの生存確認ようにインスタンス化
		mActivityStateMng = new ActivityStateMng();
		this.setTheme(android.R.style.Theme_Translucent);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mHandler = new Cocos2dxHandler(this);
		Cocos2dxHelper.init(this, this);
		this.setContentView(R.layout.main);

		this.mGLSurfaceView = (Cocos2dxGLSurfaceView) this.findViewById(R.id.game_gl_surfaceview);
		//「OpenGL ES 2.0」を使う場合は指定
		this.mGLSurfaceView.setEGLContextClientVersion(2);
		this.mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());

		//AdViewの取得と非表示
		mAdView = (AdView)this.findViewById(R.id.adView);
		// The banner stays hidden until native code calls showAdView, even though an ad is loaded
		// below.
		mAdView.setVisibility(View.GONE);

		Display disp = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		float winWidth		= metrics.widthPixels;
		float winHeight 	= metrics.heightPixels;
		float RateW	= winWidth / IPHONE_WIDTH;
		float RateH	= winHeight / IPHONE_HEIGHT;
		float width;
		float height;
		// Scale by the smaller of the two ratios so the whole 640x960 frame fits. On 1536x2048,
		// RateW = 2.4 and RateH ≈ 2.133, so the height ratio wins, giving about 1365x2048 with no
		// vertical bars.
		if(RateH < RateW) {
			width	= IPHONE_WIDTH * RateH;
			height	= IPHONE_HEIGHT * RateH;
		}else {
			width	= IPHONE_WIDTH * RateW;
			height	= IPHONE_HEIGHT * RateW;
		}
		// Each letterbox bar is half the leftover height high. In the 1080x1920
		// example it is (1920-1620)/2 = 150.
		float barHeight = winHeight - height;
		barHeight = barHeight / 2;
		if(barHeight < 0) {
			barHeight *= -1;
		}
		if(winHeight == IPHONE_HEIGHT) {
			barHeight += 9.0f;
		}

		//スプラッシュレイアウトの取得とリサイズ
		mSplashLayout = (LinearLayout) this.findViewById(R.id.splash_layout);
		// The splash image gets the same fitted size as the game frame, so it lines up with what
		// is drawn after the splash fades.
		ImageView splashView = (ImageView) this.findViewById(R.id.splash);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				(int)width, (int)height);
		splashView.setLayoutParams(params);

		//レターボックス対応
		ImageView mBarTop = (ImageView) this.findViewById(R.id.bar_top);
		// Each bar is as wide as the fitted frame and barHeight tall, anchored to the top or
		// bottom of the parent.
		RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(
			(int)width, (int)barHeight);
		paramsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBarTop.setLayoutParams(paramsTop);

		ImageView mBarBottom = (ImageView) this.findViewById(R.id.bar_bottom);
		RelativeLayout.LayoutParams paramsBottom = new RelativeLayout.LayoutParams(
			(int)width, (int)barHeight);
		paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBarBottom.setLayoutParams(paramsBottom);

		//AdRequestの構築
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		//GameFeat 初期化
		mGameFeatAppController = new GameFeatAppController();
        mGameFeatAppController.activateGF(this, false, false, true);
        mGameFeatAppController.setPopupProbability(1);

		//保存データ関連
		SharedPreferences pref = this.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		// Restores the alarm slot counter saved by addNotifyBoil; defaults to 0 on first launch.
		mAlarmId = pref.getInt(PREF_TAG_ALARM_ID, 0);

		//ホームボタンイベントの取得のため
		m_HomeButtonReceive = new HomeButtonReceive();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		// CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed; the receiver is
		// unregistered in onDestroy.
		registerReceiver(m_HomeButtonReceive,iFilter);

		// Save-data manager used by existPlayData, writePlayData and readPlayData; those static
		// methods need this to have run first.
		mDataMng = new DataMng(this, PLAYDATA_FILE_NAME, true, true);

		//メモリ関連
		if(MEMORY_DEBUG){
			mMemoryStatus = new MemoryStatus(this);
		}
	}


	//ホームボタンの検出
	private HomeButtonReceive m_HomeButtonReceive;

	/**
	 * Reacts to the close-system-dialogs broadcast only while the activity is resumed or paused.
	 * It first deletes the media-store row for the shared picture, if one was saved, and then
	 * notifies native code.
	 */
	public class HomeButtonReceive extends BroadcastReceiver{
		@Override
		public void onReceive( Context context, Intent intent)
        {
			// States are read from ActivityStateMng, which the lifecycle callbacks below keep
			// current.
			if(mActivityStateMng.getState() == ActivityStateMng.ActivityState.RESUME
					|| mActivityStateMng.getState() == ActivityStateMng.ActivityState.PAUSE){
				if( mSavePath != null	){

				    ContentResolver cr = me.getContentResolver();

				    // Deletes by matching the `_data` column against the saved file path in
				    // mSavePath.
				    cr.delete( MediaStore.Images.Media.INTERNAL_CONTENT_URI, "_data = ?" , mSavePath );
				}
				nativeHomeButtonActive();
	        }
        }
	}

	@Override
	public void onDestroy() {
	    android.util.Log.v(TAG, "onDestroy");
	    super.onDestroy();

		//アクティビティ状態更新
	    mActivityStateMng.setState(ActivityStateMng.ActivityState.DESTROY);
	    // Pairs with the registerReceiver call in onCreate.
	    unregisterReceiver(m_HomeButtonReceive);
	}

	@Override
	public void onStart() {
	    android.util.Log.v(TAG, "onStart");
	    super.onStart();

		//アクティビティ状態更新
	    mActivityStateMng.setState(ActivityStateMng.ActivityState.START);
	}

	@Override
	protected void onRestart() {
	    android.util.Log.v(TAG, "onRestart");
	    super.onRestart();

		//アクティビティ状態更新
	    mActivityStateMng.setState(ActivityStateMng.ActivityState.RESTART);
	}


	@Override
	protected void onResume() {
	    android.util.Log.v(TAG, "onResume");
	    super.onResume();

		//アクティビティ状態更新
	    mActivityStateMng.setState(ActivityStateMng.ActivityState.RESUME);
	}


	@Override
	protected void onPause() {
	    android.util.Log.v(TAG, "onPause");
	    super.onPause();

		//アクティビティ状態更新
	    mActivityStateMng.setState(ActivityStateMng.ActivityState.PAUSE);
	}

	@Override
	protected void onStop() {
	    android.util.Log.v(TAG, "onStop");
	    super.onStop();

		//アクティビティ状態更新
	    mActivityStateMng.setState(ActivityStateMng.ActivityState.STOP);
	}

	/**
	 * Handles the back key by showing a non-cancelable quit confirmation and always consumes that
	 * key. The other keys return false.
	 */
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		boolean result = false;
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			// mBackkeyGD stops repeated back presses from stacking dialogs. Only the "no" button
			// clears it, so after "yes" further back presses show nothing.
			if(!mBackkeyGD){
				mBackkeyGD = true;
				me.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me);

						//ダイアログ設定
						alertDialogBuilder.setTitle(R.string.dialog_finish_check_msg);
						alertDialogBuilder.setMessage(R.string.dialog_finish_app_msg);

						// 「はい」ボタンを追加
						alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if( mSavePath != null	){

								    ContentResolver cr = me.getContentResolver();

								    cr.delete( MediaStore.Images.Media.INTERNAL_CONTENT_URI, "_data = ?" , mSavePath );
								}

								//端末アプリの中断
								nativeFinishApp();
							}
						});
						// 「いいえ」ボタンを追加
						alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-arms the back key so the next press shows the dialog again.
								mBackkeyGD = false;
							}
						});

						alertDialogBuilder.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						// ダイアログの表示
						alertDialog.show();
					}
				});
			}

		    // The key is reported as handled whether or not a dialog was shown this time.
		    result = true;
			//結果に関わらず中断している
		} else {
			result = false;
		}
		return result;
	}

	//サービスの実行状況を取得
	public boolean isServiceRunning(Context c, Class<?> cls) {
		// Scans all running services and returns true when any of them has the class name of
		// `cls`.
		boolean result = false;
		ActivityManager am = (ActivityManager) c.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> appList = am.getRunningServices(Integer.MAX_VALUE);
		for(ActivityManager.RunningServiceInfo i : appList) if(cls.getName().equals(i.service.getClassName())) result = true;
		return result;
	}

	//他アクティビティからの返り値
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes match the launches in this class: 10000 from buyItem, 10001 from
		// checkBuyItem, plus the SNS, Facebook and dialog child activities.
		switch(requestCode)
		{
			//課金処理（購入）
			case 10000:
				// A null intent is treated as a failed purchase with error kind 1, the same kind
				// buyItem uses for an empty item name.
				if( intent != null  ){
					int REQUEST_KIND = intent.getIntExtra("INTENT_REQUEST_KIND", 0);
					String itemName = intent.getStringExtra("INTENT_ITEM_NAME");
					int INTENT_ERROR_KIND = intent.getIntExtra("INTENT_ERROR_KIND", 0);
					// Kind 1 marks a purchase reply; replies with any other kind are ignored
					// without calling native code.
					if( REQUEST_KIND == 1 ){
						if( resultCode == Activity.RESULT_OK  ){
							nativePurchaseBuySuccess( itemName );
						} else {
						    // 購入失敗：INTENT_ERROR_KINDの値に合わせて処理を記述
							nativePurchaseBuyFailed( itemName, INTENT_ERROR_KIND );
						}
					}
				}
				else
				{
					// 購入失敗：インテントがnull
					Log.d(TAG, "onActivityResult(REQUEST_CODE_PURCHASE) data null");
					nativePurchaseBuyFailed( "", 1 );
				}
				break;
			//課金処理（消費）
			case 10001:
				if( intent != null  ){
					int REQUEST_KIND = intent.getIntExtra("INTENT_REQUEST_KIND", 0);
					String itemName = intent.getStringExtra("INTENT_ITEM_NAME");
					int INTENT_ERROR_KIND = intent.getIntExtra("INTENT_ERROR_KIND", 0);
					// Kind 2 marks a consume reply; consume is true only for RESULT_OK and the
					// error kind is passed through unchanged.
					if( REQUEST_KIND == 2  ){
						boolean consume = false;
						if( resultCode == Activity.RESULT_OK )
							consume = true;
						nativePurchaseConsumeResult( itemName, consume, INTENT_ERROR_KIND );

					}
				}
				else
				{
					Log.d(TAG, "onActivityResult(REQUEST_CODE_CONSUME) data null");
					nativePurchaseConsumeResult( "", false, 1 );					
				}
				break;
			//SNS投稿
			case SnsActivity.REQUEST_CODE:
				// Result codes 0 and 1 are passed to native code without a dialog; any other code
				// also shows the post error dialog first.
				if (resultCode != 0 && resultCode != 1){
					showPostErrorDialog(resultCode);
				}
				nativeSnsPostResult(resultCode);
				break;
			//Facebookログイン・ログアウト
			case FacebookActivity.REQUEST_CODE_LOGIN:
			case FacebookActivity.REQUEST_CODE_LOGOUT:
				// Returning from the Facebook screens hides the splash layout, then reports the
				// current session state via checkFacebookLogin.
				mSplashLayout.setVisibility(View.GONE);
				//FBログイン状態を取得して、返す
				nativeSetLoginFB( checkFacebookLogin() );
				break;
			//アプリ終了確認
			case DialogActivity.REQUEST_CODE:
	        	// Reads which dialog answered; only the finish-app kind is forwarded, as true for
	        	// RESULT_OK and false otherwise.
	        	int dialogKind = intent.getIntExtra("INTENT_DIALOG_KIND", 0);
	        	switch( dialogKind  ){
	        	case DialogActivity.DIALOG_KIND_FINISH_APP:
	        		if( resultCode == Activity.RESULT_OK )
	        		{
	        			nativeFinishAppResult( true );
	        		}else{
	        			nativeFinishAppResult( false );
	        		}
	        		break;
	        	default:
	        		break;
	        	}
				break;
		}
	}

	/**
	 * Sleeps the calling thread for 20 ms; the UI-thread bridge methods call it before touching
	 * views, and an interrupt is ignored.
	 */
	static void cocos2dxStopWait(){

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	public static native void nativeSetLoginFB( boolean result );
    public static native void nativePurchaseBuySuccess( String itemName );
    public static native void nativePurchaseBuyFailed( String itemName, int INTENT_ERROR_KIND );
    public static native void nativePurchaseConsumeResult( String itemName, boolean consume, int INTENT_ERROR_KIND);
    public static native void nativeFinishApp( );
    /**
     * Quit flow triggered from native code. When a network is available it shows the GameFeat exit
     * popup; otherwise it shows a local yes/no dialog. Either path reports the choice through
     * nativeFinishAppResult.
     */
    public static void finishApp(final boolean playSe){
    	mPlaySeGameFeatPopup = playSe;
		//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {

				cocos2dxStopWait();
				// The ad popup needs a connection, so the offline case falls back to the plain
				// dialog below.
				if(checkNetwork() == true){
					OEgg oEgg = (OEgg)me;
					oEgg.showExitPopupAdDialogLocal();
				}else{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me);

					//ダイアログ設定
					alertDialogBuilder.setTitle(R.string.dialog_finish_check_msg);
					alertDialogBuilder.setMessage(R.string.dialog_finish_app_msg);

					// 「はい」ボタンを追加
					alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if( mSavePath != null	){

							    ContentResolver cr = me.getContentResolver();

							    cr.delete( MediaStore.Images.Media.INTERNAL_CONTENT_URI, "_data = ?" , mSavePath );
							}

							//端末アプリの中断
							nativeFinishAppResult(true);
						}
					});
					// 「いいえ」ボタンを追加
					alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//結果を返す
							nativeFinishAppResult(false);
						}
					});

					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					// ダイアログの表示
					alertDialog.show();
				}
			}
		});
    }
    
    // Each SE player is released once it has played.
    private static final MediaPlayer.OnCompletionListener mReleaseSe = new MediaPlayer.OnCompletionListener() {
    	public void onCompletion(MediaPlayer mp) {
    		mp.release();
    	}
    };

    /**
     * Shows the GameFeat exit popup, optionally playing se_05 first. Each outcome maps to a quit
     * result: a view error or a close counts as "stay", and the finish button deletes the shared
     * picture's media row and confirms the quit.
     */
    final void showExitPopupAdDialogLocal(){
    	if( mPlaySeGameFeatPopup ){
			MediaPlayer p = new MediaPlayer();
			p.setOnCompletionListener(mReleaseSe);
			try {
				AssetFileDescriptor afd = me.getAssets().openFd("sound/se/se_05.ogg");
				p.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				p.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			p.start();
		}
    	mGameFeatAppController.setPopupProbability(1);
    	mGameFeatAppController.showExitPopupAdDialog(this, new GameFeatPopupListener() {
    		@Override
			public void onViewSuccess() {
    		}
    		@Override
			public void onViewError() {
    			// If the popup cannot be shown, native code is told not to quit.
    			nativeFinishAppResult(false);
    		}
    		@Override
			public void onClickFinished() {
				// Same cleanup as the back-key and offline quit paths before confirming the exit.
				if( mSavePath != null	){

				    ContentResolver cr = me.getContentResolver();

				    cr.delete( MediaStore.Images.Media.INTERNAL_CONTENT_URI, "_data = ?" , mSavePath );
				}
    			nativeFinishAppResult(true);
    		}
    		@Override
			public void onClickClosed() {
    			//サウンド追加
    			if( mPlaySeGameFeatPopup ){
        			MediaPlayer p = new MediaPlayer();
        			p.setOnCompletionListener(mReleaseSe);
        			try {
        				AssetFileDescriptor afd = me.getAssets().openFd("sound/se/se_04.ogg");
        				p.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        				afd.close();
        				p.prepare();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        			p.start();
        		}
    			// Closing the popup keeps the app running; se_04 is played first when requested.
    			nativeFinishAppResult(false);
    		}
    		@Override
			public void onDismiss(){
    		}
    	});    	
    }

    //スプラッシュの終了
    public static void finishSplash(){
		// Starts the fade_out animation on the splash layout from the UI thread.
		me.runOnUiThread(new Runnable() {
			public void run() {
				cocos2dxStopWait();
				//スプラッシュ終了アニメーションを読み込み
				Animation anim = AnimationUtils.loadAnimation(me, R.anim.fade_out);
				mSplashLayout.startAnimation(anim);
			}
		});
    }

    //アプリ完全終了
    public static void killProcess(){
    	// Only finishes this activity.
    	me.finish();
    }

    //課金処理
    public static void buyItem(final String itemName, final long JNIobj){
		// Validates the item name on the UI thread, then opens PurchaseActivity with request kind
		// 1. The result arrives in onActivityResult under code 10000.
		me.runOnUiThread(new Runnable() {
			public void run() {

				cocos2dxStopWait();
	    		// A null or empty name fails at once with error kind 1, and no purchase screen is
	    		// opened.
	    		if( itemName == null || itemName.equals("") ){
					nativePurchaseBuyFailed( itemName, 1 );
					return;
	    		}

				// 購入画面表示
				Intent intent = new Intent(me, PurchaseActivity.class);
	    		//リクエスト種類（購入）
				intent.putExtra( "INTENT_REQUEST_KIND" , 1);
	    		//ベース64エンコードされた公開鍵
				intent.putExtra( "INTENT_LICENSE_KEY" , LICENSE_KEY);
	    		//購入したい商品アイテムID
				intent.putExtra( "INTENT_ITEM_NAME" , itemName );
				// The request code must stay 10000 to match the purchase case in onActivityResult.
				me.startActivityForResult(intent, 10000);
			}
		});
    }

    //購入アイテムの消費
    public static void checkBuyItem(final String itemName){
		me.runOnUiThread(new Runnable() {
			public void run() {

				cocos2dxStopWait();
				// An empty item name is reported as a failed consume with kind 1, and no activity
				// is launched.
				if( itemName == null || itemName.equals("")){
					nativePurchaseConsumeResult( itemName, false, 1 );
					return;
				}
				// 購入画面表示
				Intent intent = new Intent(me, PurchaseActivity.class);
	    		//リクエスト種類（消費）
				intent.putExtra( "INTENT_REQUEST_KIND" , 2);
	    		//ベース64エンコードされた公開鍵
				intent.putExtra( "INTENT_LICENSE_KEY" , LICENSE_KEY);
	    		//消費対象のアイテムのid
				intent.putExtra( "INTENT_ITEM_NAME" , itemName );
				// Must stay 10001 to match the consume case in onActivityResult.
				me.startActivityForResult(intent, 10001);
			}
		});
    }

	//---< Facebook ログイン関連 >------------------------------------------
	public static boolean	 checkFacebookLogin(){
		// Reuses the active Facebook session or creates and registers a new one. If the session
		// has a cached token, it is opened for reading. Returns whether the session is open at
		// that point.
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(me);
		}
		Session.setActiveSession(session);

		// Only a session in the token-loaded state is opened here; sessions in other states are
		// returned as they are.
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			session.openForRead(new Session.OpenRequest(me));
		}

		return session.isOpened();
	}

    //Facebookログイン
    public static void LoginFacebook(int index, long JNIobj) {
        // Keeps the native object handle passed by the caller.
        mNativeObj = JNIobj;
        
		// Launched directly from the calling thread, unlike LogoutFacebook, which posts to the UI
		// thread; the result is handled by the login case in onActivityResult.
		Intent intent = new Intent(me, FacebookActivity.class);
		intent.putExtra(FACEBOOK_TYPE, FacebookActivity.LOGIN);
		me.startActivityForResult(intent, FacebookActivity.REQUEST_CODE_LOGIN);
    }

    //Facebookログアウト
    public static void LogoutFacebook(int index, long JNIobj) {
		me.runOnUiThread(new Runnable() {
			public void run() {

				cocos2dxStopWait();
				AlertDialog.Builder dialog = new AlertDialog.Builder(me);

				dialog.setTitle(R.string.dialog_logout_title);
				dialog.setMessage(R.string.dialog_logout_check);
				// The positive slot carries the "no" label and does nothing; the negative slot
				// carries "yes" and starts the logout activity.
				dialog.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {

					}
				});
				dialog.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						Intent intent = new Intent(me, FacebookActivity.class);
						intent.putExtra(FACEBOOK_TYPE, FacebookActivity.LOGOUT);
						me.startActivityForResult(intent, FacebookActivity.REQUEST_CODE_LOGOUT);

					}
				});
				dialog.show();
			}
		});
    }

    /**
     * Records the action for the error dialog's wording, then either shows the offline dialog or
     * starts a post. A non-empty picture is decoded and saved through temporaryStrage; with an
     * empty array, SnsActivity opens at once with null picture extras.
     */
    public static void postSns( int action, String text, byte[] picture, long JNIobj ){
    	mPostAction = action;
    	String picturePass = null;
    	String mPictureUrl = null;

		//ネットワーク状態をチェックして、オフラインならダイアログを表示
		if(!checkNetwork()){
    		//エラーダイアログ表示
    		showNetworkErrorDialog();
		}else {
	    	//実行
	    	if( picture.length != 0 ){

		    	//写真を投稿に追加
				//ビットマップ生成
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes the encoded image bytes into a bitmap; temporaryStrage does nothing when
				// this yields null.
				Bitmap bitmap = BitmapFactory.decodeByteArray(
						picture, 0, picture.length, options);

				temporaryStrage( action, text, bitmap );
	    	}
	    	else {
	    		//写真なし
				Intent intent = new Intent(me, SnsActivity.class);
				intent.putExtra( "INTENT_SNS_ACTION", action);
				intent.putExtra( "INTENT_SNS_TEXT", text);
				// Both picture extras stay null here, which tells SnsActivity there is no image.
				intent.putExtra( "INTENT_SNS_PICTURE_PASS", picturePass);
				intent.putExtra( "INTENT_SNS_PICTURE_URI", mPictureUrl);
				intent.putExtra( FACEBOOK_TYPE , FacebookActivity.POST);

		    	me.startActivityForResult(intent, SnsActivity.REQUEST_CODE);
	    	}
		}
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into app-private files, records its path in
     * mSavePath and runs the media scanner on it. SnsActivity is launched from the scan callback.
     * If the bitmap is null or the write throws, root stays null and no post screen opens.
     */
    private static void temporaryStrage(final int action, final String text, Bitmap bitmap){

    	File root = null;
		if(bitmap != null){
			OutputStream fileOutputStream;
			try {
				// Always the same file name, so each new post overwrites the previous picture.
				fileOutputStream = me.openFileOutput(SNS_PICTURE_NAME, Context.MODE_WORLD_READABLE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();

				//スキャン
				root = new File(me.getFilesDir().toString() );
			} catch (Exception e) {
				Log.e("Error", "" + e.toString());
			}

		}
		if( root != null )
		{
			// The post screen is opened only after the media scan finishes, because it needs the
			// content URI the scanner returns (none when the scan fails).
			MediaScannerConnection.OnScanCompletedListener mScanCompletedListener =
					new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							//投稿画面へ渡す
							Intent intent = new Intent(me, SnsActivity.class);
							intent.putExtra( "INTENT_SNS_ACTION", action);
							intent.putExtra( "INTENT_SNS_TEXT", text);
							intent.putExtra( "INTENT_SNS_PICTURE_PASS", path);
							intent.putExtra( "INTENT_SNS_PICTURE_URI", uri != null ? uri.toString() : null);

							intent.putExtra( FACEBOOK_TYPE , FacebookActivity.POST);

					    	me.startActivityForResult(intent, SnsActivity.REQUEST_CODE);
							}
					};

			// Also kept in mSavePath so later exit and home handlers can delete the scanned media
			// row for this file.
			mSavePath = new String[] { root.getPath() + "/" + SNS_PICTURE_NAME };

			String[] mimeTypes = new String[]{"image/jpeg"};

			MediaScannerConnection.scanFile(me.getApplicationContext(), mSavePath, mimeTypes, mScanCompletedListener);
		}
    }
    
    /**
     * Composes a share image from assets. The background is A; B and C are scaled to the egg width
     * and centred; D is pinned bottom-right. The result goes to temporaryStrage. Offline calls
     * show the network dialog and stop.
     */
    public static void postSnsPictComp( int action, String text, int rotation,
    			String pictPassA, String pictPassB, String pictPassC, String pictPassD, long JNIobj){
    	mPostAction = action;

		//ネットワーク状態をチェックして、オフラインならダイアログを表示
		if(!checkNetwork()){
			//エラーダイアログ表示
			showNetworkErrorDialog();
			return ;
		}
		Bitmap bitmapBase = null;
		// Needs a non-empty background path and at least one non-null overlay path; otherwise
		// bitmapBase stays null and temporaryStrage opens nothing.
		if( pictPassA != null && !pictPassA.equals("") 
			&& (pictPassB != null || pictPassC != null || pictPassD != null) ){	//背景と小物1つ以上そろっていなければスルー
			
			InputStream is = null;
			AssetManager assetManager = me.getResources().getAssets();
			Bitmap bitmap = null;
			Matrix mat = null;
			int bgWidth;
			int bgHeight;
			int left;
			int top;
			// Overlays are drawn 12 px narrower than the background, leaving a 6 px margin on each
			// side.
			int eggSizeAdjust = 12;
			int eggWidth;
			// The rotation matrix is built for any non-zero angle but applied only to the B and C
			// overlays and only at 180 degrees; D is never rotated.
			if( rotation != 0 ){
				mat = new Matrix();
				mat.postRotate(rotation);
			}
			try {
				is = assetManager.open(pictPassA);
				bitmap = BitmapFactory.decodeStream(is, null, null);
				is.close();

				//ベース画像キャンパス
				bgWidth = bitmap.getWidth();
				bgHeight = bitmap.getHeight();
				// Egg width is derived from the background's own width, so every overlay scales to
				// match whatever background asset is used.
				eggWidth = bgWidth - eggSizeAdjust;
				bitmapBase = Bitmap.createBitmap( bgWidth, bgHeight, android.graphics.Bitmap.Config.ARGB_8888 );  
				Canvas canvas = new Canvas( bitmapBase );  
				canvas.drawBitmap( bitmap, 0, 0, null );
				bitmap.recycle();
				bitmap = null;

				int width;
				int height;
				float scale;
				//卵幅に合わせてサイズ補正
				if( pictPassB != null &&  !pictPassB.equals("")){
					is = assetManager.open(pictPassB);
					bitmap = BitmapFactory.decodeStream(is, null, null);

					//サイズ変更
					scale = (float)eggWidth / bitmap.getWidth();
					width = eggWidth;
					height = (int) ( bitmap.getHeight() * scale );
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

				    // Rotates the already scaled overlay about its bounds using the matrix
				    // prepared above.
				    if( rotation == 180 ){
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mat, true);
				    }
					is.close();

					// Centres horizontally and raises the overlay 6 px above centre: for 628x400
					// on 640x640, left = 6 and top = (640-400)/2 - 6 = 114.
					left = ( bgWidth - bitmap.getWidth() ) / 2;
					top = ( bgHeight - bitmap.getHeight() ) / 2 - 6;
					canvas.drawBitmap( bitmap, left, top, null );  
					bitmap.recycle();
					bitmap = null;
				}

				//2枚目の小物の描画
				if( pictPassC != null && !pictPassC.equals("")){
					is = assetManager.open(pictPassC);
					bitmap = BitmapFactory.decodeStream(is, null, null);

					scale = (float)eggWidth / bitmap.getWidth();
					width = eggWidth;
					height = (int) ( bitmap.getHeight() * scale );
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				    if( rotation == 180 ){
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mat, true);
				    }
					is.close();

					left = ( bgWidth - bitmap.getWidth() ) / 2;
					top = ( bgHeight - bitmap.getHeight() ) / 2 - 6;
					canvas.drawBitmap( bitmap, left, top, null );  
					bitmap.recycle();
					bitmap = null;
				}
				//右下に配置する画像の描画
				if( pictPassD != null && !pictPassD.equals("")){
					is = assetManager.open(pictPassD);
					bitmap = BitmapFactory.decodeStream(is, null, null);
					
					is.close();

					// Anchors D to the bottom-right corner with a 3 px right margin and a 2 px
					// bottom margin, at its native size.
					left = bgWidth - bitmap.getWidth() - 3;
					top = bgHeight - bitmap.getHeight() - 2;
					canvas.drawBitmap( bitmap, left, top, null );
					bitmap.recycle();
					bitmap = null;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// After an IOException, any bitmap still held is recycled here, while whatever was
				// already drawn on bitmapBase is still passed on.
				if(bitmap != null) {
					bitmap.recycle();  
				}
			}
		}
		// Reached in every path after the network check, including when no composite was built.
		temporaryStrage(action, text, bitmapBase);
    }

    /**
     * Opens one of the two official SNS pages by banner kind. For Facebook, the app's profile URI
     * is used when the Facebook app is installed; otherwise the web page opens in the stock
     * browser package.
     */
    public static void clickBunner(final int bunnerKind){

	    Intent intent = new Intent(Intent.ACTION_VIEW);

		switch (bunnerKind){
	        case    SNS_TW_BUNNER_K: //twitter
				intent.setData( Uri.parse(SNS_TW_URL) );
	    		break;
	        case    SNS_FB_BUNNER_K:   //facebook
	        	//fbのインストールをチェック
	        	if( isIntentActivity(me,FACEBOOK_PACKAGE_NAME) ){
					intent.setData( Uri.parse(SNS_FB_URL) );
	        	} else {
					intent.setData( Uri.parse(SNS_FB_WEB_URL) );
					// Pins the intent to that browser package rather than letting the system pick
					// a handler.
					intent.setPackage("com.android.browser");
	        	}
	    		break;
	    }
		me.startActivity( intent );
    }

    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * True only when there is an active network and it is connected or connecting; no active
     * network gives false.
     */
    public static boolean checkNetwork() {
    	boolean result = false;
    	Context context = me.getApplicationContext();

    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		if(nInfo != null){
			if(nInfo.isConnectedOrConnecting()){
    			result = true;
			}
		}

		return result;
    }

    /**
     * Reports whether an app exists to post with: for a tweet, any package from TWEET_APPLICATION;
     * for a Facebook wall post, the Facebook app. Any other kind returns false.
     */
    public static boolean checkApplication(final int socialKind) {
    	boolean result = false;

		switch(socialKind){
		case SNS_TW_TWEET:
			for(String twPgName : TWEET_APPLICATION ){
				if( isIntentActivity(me,twPgName) ){
					result = true;
					break;
				}
			}
			break;
		case SNS_FB_WALL:

			if( isIntentActivity(me,FACEBOOK_PACKAGE_NAME) ){
				result = true;
			}
			break;
	    }
    	
    	return result;
    }

    /**
     * Despite its name, this checks only whether the package is installed, by asking
     * PackageManager for its application info; a not-found package returns false.
     */
    public static boolean isIntentActivity(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
           try {
              packageManager.getApplicationInfo(packageName, 0);
              return true;
           } catch (PackageManager.NameNotFoundException e) { }
               return false;
    }

    /**
     * Shows the banner that onCreate loaded and hid; the null check covers calls made before
     * onCreate assigned it.
     */
    public static void showAdView(){
    	//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {
				if(mAdView != null) {
					mAdView.setVisibility(View.VISIBLE);
				}
			}
		});
    }

    public static void hideAdView(){
    	//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {
				if(mAdView != null) {
					mAdView.setVisibility(View.GONE);
				}
			}
		});
    }

	/**
	 * Opens the system wireless settings; used by the network error dialog's settings button.
	 */
	public static void startSettingActivity(){
    	//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				me.startActivity(intent);
			}
		});
    }
	
	public static void startReviewPage(){
		//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {
				
				cocos2dxStopWait();
				//パッケージ名取得
				String pgName = me.getPackageName();
				
				// Builds the store listing address from this app's own package name, so the link
				// follows the package it is built as.
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pgName);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				me.startActivity(i);
				
			}
		});
	}

	//ゲームフィート関係
	//ゲームフィート起動
    public static void startGameFeatActivity(){
    	//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {
				
				cocos2dxStopWait();
				OEgg oEgg = (OEgg)me;
				//起動
				oEgg.startGameFeat();
			}
		});
    }

    /**
     * Opens the GameFeat offer list on this activity; the controller must have been activated in
     * onCreate.
     */
    private void startGameFeat(){
    	mGameFeatAppController.show(this);
    }

    //ポップアップ用初期化
    public static void initGameFeatPopup(){
		// Shows a spinner while the GameFeat popup loads. It must be called before
		// showGameFeatPopup, whose success and error callbacks dismiss and clear this dialog.
		me.runOnUiThread(new Runnable() {
			public void run() {
				mGameFeatWaitDialog = new ProgressDialog(me);
				mGameFeatWaitDialog.setMessage("読み込み中...");
				mGameFeatWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				WindowManager.LayoutParams wmlp = mGameFeatWaitDialog.getWindow().getAttributes();
				// Moves the dialog window 40 px up from its default position.
				wmlp.y = -40;
				mGameFeatWaitDialog.getWindow().setAttributes(wmlp);
				mGameFeatWaitDialog.show();
			}
		});
    }
    
    //ゲームフィートポップアップ表示
    public static void showGameFeatPopup( final boolean playSe ){
    	// The flag is set on the calling thread before the UI work is posted, so the popup
    	// callbacks see the caller's choice.
    	mPlaySeGameFeatPopup = playSe;
		//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {
				
				cocos2dxStopWait();
				OEgg oEgg = (OEgg)me;
				//起動
				oEgg.showGameFeatPopupLocal();
			}
		});
    }

    /**
     * Shows the GameFeat popup. On success it plays se_05 if requested and drops the loading
     * spinner. On error or close it reports false to native code. The finish button only logs.
     */
    private void showGameFeatPopupLocal(){
    	mGameFeatAppController.setPopupProbability(1);
    	mGameFeatAppController.showPopupAdDialog(this, new GameFeatPopupListener() {
    		@Override
			public void onViewSuccess() {
    			Log.d(TAG, "showPopupAdDialog onViewSuccess");
    			
    			//サウンド追加
    			if( mPlaySeGameFeatPopup ){
        			MediaPlayer p = new MediaPlayer();
        			p.setOnCompletionListener(mReleaseSe);
        			try {
        				AssetFileDescriptor afd = me.getAssets().openFd("sound/se/se_05.ogg");
        				p.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        				afd.close();
        				p.prepare();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        			//再生
        			p.start();
        		}
    			// Relies on initGameFeatPopup having created and shown the spinner first.
    			mGameFeatWaitDialog.dismiss();
    			mGameFeatWaitDialog = null;
    		}
    		@Override
			public void onViewError() {
    			Log.d(TAG, "showPopupAdDialog onViewError");
    			mGameFeatWaitDialog.dismiss();
    			mGameFeatWaitDialog = null;
    			// A failed popup is reported as false, the same value sent when the user closes
    			// it.
    			nativeGameFeatPopupResult( false );
    		}
    		@Override
			public void onClickFinished() {
    			Log.d(TAG, "showPopupAdDialog onClickFinished");
    		}
    		@Override
			public void onClickClosed() {
    			Log.d(TAG, "showPopupAdDialog onClickClosed");

    			//サウンド追加
    			if( mPlaySeGameFeatPopup ){
        			MediaPlayer p = new MediaPlayer();
        			p.setOnCompletionListener(mReleaseSe);
        			try {
        				AssetFileDescriptor afd = me.getAssets().openFd("sound/se/se_04.ogg");
        				p.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        				afd.close();
        				p.prepare();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        			p.start();
        		}
    			nativeGameFeatPopupResult( false );
    		}
    		@Override
			public void onDismiss(){
    		}
    	});
    }

    //ポップアップ表示可否
    public static boolean viewGameFeatPopup(){
    	// Always answers false.
    	return false;
    }

    //過去データチェック
    public static boolean existPlayData(){
    	// The DataMng calls here all depend on the instance created in onCreate with
    	// PLAYDATA_FILE_NAME.
    	return mDataMng.existData();
    }
    
    //セーブデータ管理
    private static DataMng mDataMng;
    /**
     * Passes the bytes to DataMng and returns its success flag.
     */
    public static boolean writePlayData( byte[] writeByte){
    	return mDataMng.writeData( writeByte );
    }
    public static byte[] readPlayData(){
    	return mDataMng.readData();
    }

    //Google Analytics
    public static void trackPageView(String pageName){
    	GoogleAnalytics.trackPageView(me, pageName);
    }

    public static void trackButtonEvent(String buttonName){
    	GoogleAnalytics.trackButtonEvent(me, buttonName);
    }
    
    public static void trackException(String description, boolean fatal){

		// Element 0 is this method's own frame, so element 1 is the caller whose file, class, line
		// and method are put into the reported description.
		StackTraceElement[] ste = new Throwable().getStackTrace();

		String fileName = ste[1].getFileName();
		String className = ste[1].getClassName();
		int  lineNumber = ste[1].getLineNumber();
		String methodName = ste[1].getMethodName();
		GoogleAnalytics.doTrackException(me,"File:" + fileName + " Class:" + className + " " +
				"Line:" + lineNumber + " Method:" + methodName + " Exception:" + description,
				fatal);
    }

    /**
     * Copies a shop image from assets to a folder on external storage as a JPEG, then media-scans
     * it. Returns true only when the JPEG is written; on false, an error dialog explains why using
     * the storage state.
     */
    public static boolean saveWallPaper( final String wallPaperName )
    {
    	boolean result = false;
    	int textId = 0;

	        //壁紙の作成
	        AssetManager assetManager = me.getResources().getAssets();
	        Bitmap bitmap = null;
	    	InputStream is = null;
			try {
				is = assetManager.open("image/shop/" + wallPaperName);
				// Decoded with default options; the whole image is kept in memory until
				// compressed.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				  //ファイルの保存

				String state = Environment.getExternalStorageState();
				// Only a fully mounted volume is written to; each other state just picks a
				// matching error message.
				if ( state.equals(Environment.MEDIA_MOUNTED) ) {


					// The folder is created on first use directly under the external storage root.
					File root = new File(
							Environment.getExternalStorageDirectory(),
							"OssanTamagoWinter");

					//ディレクトリが存在しなければ作成する
					if (!root.exists()) {
						root.mkdir();
					}

					// The output number comes from the second `_`-separated token of the asset
					// name, keeping digits only, plus one: "wall_04.png" gives 4 and the file
					// "wallpaper_005.jpg".
					int num = Integer.parseInt(wallPaperName.split("_")[1].replaceAll("[^0-9]", ""));
					String fileName = "wallpaper_" + String.format("%1$03d", num + 1) + ".jpg";
					// An existing file with the same name is overwritten.
					FileOutputStream fos = new FileOutputStream(new File(root,
							fileName));


					// bitmapをjpegに格納して保存
					result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();

					MediaScannerConnection.OnScanCompletedListener mScanCompletedListener =
							new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path, Uri uri) {
									}
							};

					String[] path = new String[] { root.getPath() +
							"/" + fileName };

					String[] mimeTypes = new String[]{"image/jpeg"};

					// Scanning makes the saved wallpaper visible to gallery apps; the callback
					// ignores the result.
					MediaScannerConnection.scanFile(me.getApplicationContext(), path, mimeTypes, mScanCompletedListener);
				}else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
					//読み込み専用の場合
					textId = R.string.sd_faild_dialog_msg_read_only;
				}else if ( state.equals(Environment.MEDIA_REMOVED)) {
					//メディアがない場合
					textId = R.string.sd_faild_dialog_msg_removed;
				}else if ( state.equals(Environment.MEDIA_SHARED)) {
					//USB接続中　共有
					textId = R.string.sd_faild_dialog_msg_shared;
				}else if ( state.equals(Environment.MEDIA_BAD_REMOVAL)) {
					//不正な取り外し
					textId = R.string.sd_faild_dialog_msg_bad_removal;
				}else if ( state.equals(Environment.MEDIA_NOFS)) {
					//未対応のファイルシステム
					textId = R.string.sd_faild_dialog_msg_nofs;
				}else if ( state.equals(Environment.MEDIA_UNMOUNTABLE)) {
					//マウント不可
					textId = R.string.sd_faild_dialog_msg_unmounted;
				}else if ( state.equals(Environment.MEDIA_UNMOUNTED)) {
					//マウントされてない
					textId = R.string.sd_faild_dialog_msg_unmounted;
				}else{
					//その他
					textId = R.string.sd_faild_dialog_msg_not_available;
				}
			} catch (IOException e) {
				Log.v(TAG, e.toString());
				// Any IO failure while reading the asset or writing the file shows the generic
				// not-available message.
				textId = R.string.sd_faild_dialog_msg_not_available;
			}

    	//エラーがあれば表示
    	if(!result){
			// Shown for every failed save, including the mounted case where compress returned
			// false.
			showSdSaveErrorDialog(textId);
		}
		return result;
    }
    
    /**
     * Offline notice for SNS posting. Its wording depends on mPostAction. Both buttons report 1 to
     * native code, a value onActivityResult also lets through without an error dialog; the
     * settings button also opens wireless settings.
     */
    private static void showNetworkErrorDialog(){
		me.runOnUiThread(new Runnable() {
			public void run() {

				cocos2dxStopWait();
				AlertDialog.Builder dialog = new AlertDialog.Builder(me);

				dialog.setTitle(R.string.dialog_net_error_title);
				if(mPostAction == SNS_FB_WALL){
					dialog.setMessage(R.string.dialog_network_off_msg_FB);
				} else {
					dialog.setMessage(R.string.dialog_network_off_msg_TW);
				}
				dialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						//設定画面
						startSettingActivity();						
						// The post is still reported as ended, even though the user went to
						// settings.
						nativeSnsPostResult(1);
					}
				});
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						nativeSnsPostResult(1);
					}
				});
				dialog.show();
				}
		});
    }

    private static void showPostErrorDialog(final int errorCode){
		//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {

				cocos2dxStopWait();
				AlertDialog.Builder dialog = new AlertDialog.Builder(me);

				dialog.setTitle(R.string.dialog_fail_wall_title);
				// Only the duplicate-post code gets its own message; every other error code shows
				// the generic failure text.
				switch(errorCode){
				default:
					dialog.setMessage(R.string.dialog_fail_wall_msg);
					break;
				//重複投稿
				case FacebookActivity.FB_RESPONS_OVERLAP_FB:
					dialog.setMessage(R.string.dialog_fail_overlap_msg);
					break;

				}
				dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {
					}
				});
				dialog.show();
			}
		});
    }

    private static void showSdSaveErrorDialog(final int textId){
    	me.runOnUiThread(new Runnable() {
		    public void run() {

				cocos2dxStopWait();
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me);

		        //ダイアログ設定
		        alertDialogBuilder.setTitle(R.string.sd_faild_dialog_title);
		        alertDialogBuilder.setMessage(textId);

		        // 「閉じる」ボタンを追加
		        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });


	            // ダイアログの表示
		        alertDialogBuilder.show();
		    }
    	});
 	}

    /**
     * Schedules a wake-up alarm for AlarmReceiver at the date given as year, 1-based month, day,
     * hour, minute and second in dateList[0..5]. Each call uses the next of BOIL_EGG_MAX_NUM
     * slots. The counter is saved so slots keep rotating across restarts.
     */
    public static void addNotifyBoil(int[] dateList, String text){
        
        Calendar cal = Calendar.getInstance();
        // 月は0オリジン
        cal.set(dateList[0], dateList[1] -1, dateList[2], dateList[3], dateList[4], dateList[5]);
        
        // Wraps the slot counter: with mAlarmId at 10 the alarm goes to slot 0 and the saved value
        // becomes 1.
        if( BOIL_EGG_MAX_NUM <= mAlarmId ){
        	mAlarmId = 0;
        }

    	Intent intent = new Intent(me, AlarmReceiver.class);
    	intent.putExtra("INTENT_URI", "android.resource://" + me.getPackageName() + "/" + R.raw.boil);
    	intent.putExtra("INTENT_TEXT", text);
    	intent.putExtra("INTENT_ID", mAlarmId);
    	// アラームごとに別のPendingIntentにするため
    	intent.setType("INTENT_DUMMY_"+mAlarmId );
    	intent.setAction("ACTION_ALARM");
    	// Request code 0 is shared, so only the per-slot type keeps the PendingIntents apart.
    	// FLAG_UPDATE_CURRENT lets a reused slot replace the older alarm's extras.
    	PendingIntent sender = PendingIntent.getBroadcast(me, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	AlarmManager am = (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
    	am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), sender);

    	// Advanced after scheduling, so the stored value is the slot the next call will use.
    	mAlarmId++;
    	
    	SharedPreferences pref = me.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt(PREF_TAG_ALARM_ID, mAlarmId);
    	// Written synchronously so the slot counter is on disk before returning.
    	editor.commit();

    }

    /**
     * Cancels every alarm slot by rebuilding the same action, component and per-slot type that
     * addNotifyBoil used. Extras are not part of PendingIntent matching, so they are not needed
     * here.
     */
    public static void clrNotifyBoil(){
    	for( int i = 0; i < BOIL_EGG_MAX_NUM; i++ ){
    		Intent intent = new Intent(me, AlarmReceiver.class);
    		intent.setType("INTENT_DUMMY_"+i );
        	intent.setAction("ACTION_ALARM");
            // Request code and intent match the scheduling call, which is what lets
            // AlarmManager.cancel find the alarm in that slot.
            PendingIntent sender = PendingIntent.getBroadcast(me, 0, intent, 0);
            if(sender != null){
                AlarmManager am = (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
            }
    	}
    }

	/**
	 * Returns this package's version name, or null if the package lookup fails.
	 */
	public static String getAppVersion(){
         String version = null;
         PackageManager pm = me.getPackageManager();
         try {
             PackageInfo info = pm.getPackageInfo(me.getPackageName(), 0);
             version = info.versionName;
         } catch (PackageManager.NameNotFoundException e) {
             android.util.Log.v(TAG, e.toString());
         }
         return version;
    }

	public static void actBrowser( final String url ){
    	//NDKのスレッドからAndroidのUIを触るためUIスレッドで実行
		me.runOnUiThread(new Runnable() {
			public void run() {
				
				cocos2dxStopWait();
				// A null or empty URL is ignored and no browser opens.
				if( url == null || url.equals("") ){
					return ;
				}
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				me.startActivity(i);
				
			}
		});
	}
	//-- Memory Debug --------------------------------
    static public void debugDisp(boolean dispFlg) {
		// mMemoryStatus exists only when MEMORY_DEBUG was true in onCreate, so otherwise this does
		// nothing.
		if(null != mMemoryStatus) {
			mMemoryStatus.visibility(dispFlg);
		}
    }
    /**
     * Callbacks into the native game, matching the results sent by the post, quit, popup and
     * home-key paths above.
     */
    public static native void nativeSnsPostResult( int result );
	public static native void nativeFinishAppResult( boolean result );
	public static native void nativeGameFeatPopupResult( boolean result );
	public static native void nativeHomeButtonActive();
}
