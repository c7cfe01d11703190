/*
 * Runs as a translucent activity that takes a share request from its starting intent, hands it to
 * another app, and finishes with a reply that carries the caller's native handle back. The Twitter
 * action builds a chooser limited to installed share targets on a fixed package list. The Facebook
 * action starts FacebookActivity with the text and picture path. onActivityResult then maps the
 * child's result code, puts mNativeObj into the reply and finishes, so mNativeObj has to be read
 * in onCreate before any result arrives. A static helper also turns a file path Uri into a
 * MediaStore content Uri.
 */
package com.vellatro.ottamawinter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SnsActivity extends Activity {
	public static final String TAG = "SnsActivity";
	
	// Inputパラメータ定義
	public static final String INTENT_SNS_ACTION = "INTENT_SNS_ACTION";
	public static final String INTENT_SNS_TEXT = "INTENT_SNS_TEXT";
	/**
	 * Read into mPicturePass, which only the Facebook branch uses.
	 */
	public static final String INTENT_SNS_PICTURE_PASS = "INTENT_SNS_PICTURE_PASS";
	public static final String INTENT_SNS_PICTURE_BYTE = "INTENT_SNS_PICTURE_BYTE";
	/**
	 * Read into mPictureUri, which only the Twitter branch uses, as the shared image's stream Uri.
	 */
	public static final String INTENT_SNS_PICTURE_URI = "INTENT_SNS_PICTURE_URI";
	
	/**
	 * A long value that every reply from this activity returns unchanged under the same key.
	 */
	public static final String INTENT_NATIVE_OBJ = "INTENT_NATIVE_OBJ";

	// Outputパラメータ定義
	public static final String POST_RESULT = "POST_RESULT";
	
	// リクエストコード
	public static final int REQUEST_CODE = 20000;
	
	// SNS定義
	private static final int SNS_TWITTER = 1;
	private static final int SNS_FACEBOOK = 2;
	
	private int mSnsAction;
	private String mText;
	private String mPicturePass;
	private String mPictureUri;
	private int mSnsKind;
	/**
	 * Static, so one value is shared by every instance of this activity, and each reply carries
	 * the value that was read last.
	 */
	private static long mNativeObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent theme leaves the calling screen visible behind the chooser or the child
		// activity.
		setTheme(android.R.style.Theme_Translucent);
		// While this activity is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// SNSアクション情報取得
		Intent intentData = getIntent();
		// Defaults to 0 when the extra is absent; only the two OEgg cases below start a child
		// activity.
		mSnsAction = intentData.getIntExtra(SnsActivity.INTENT_SNS_ACTION, 0);
		mText = intentData.getStringExtra(SnsActivity.INTENT_SNS_TEXT);
		mPicturePass = intentData.getStringExtra(SnsActivity.INTENT_SNS_PICTURE_PASS);
		mPictureUri = intentData.getStringExtra(SnsActivity.INTENT_SNS_PICTURE_URI);
		// Defaults to 0 when the caller passed no handle.
		mNativeObj = intentData.getLongExtra(SnsActivity.INTENT_NATIVE_OBJ, 0);
		switch(mSnsAction) {
		case OEgg.SNS_TW_TWEET:	// Twitter
		{
			mSnsKind = SNS_TWITTER;
			// The Twitter branch passes mPictureUri; it does not use mPicturePass.
			Intent intent = fillterChooserSns(mSnsKind, mText, mPictureUri);
			if(intent != null) {
				// The result comes back with REQUEST_CODE, so onActivityResult maps its code.
				startActivityForResult(intent, REQUEST_CODE);
				
			} else {
				// No listed app is installed, so the activity replies at once with the handle and
				// never shows a chooser.
				Intent intentError = new Intent();
				intentError.putExtra(SnsActivity.INTENT_NATIVE_OBJ, mNativeObj);
				setResult(1, intentError);	// cancelled, as onActivityResult reports it
				finish();
			}
		}
			break;
		case OEgg.SNS_FB_WALL:	// Facebook
		{
			mSnsKind = SNS_FACEBOOK;
			// The picture path travels twice: as a plain string extra, and, when it is set, parsed
			// into EXTRA_STREAM.
			Intent intent = new Intent(this, FacebookActivity.class);
			intent.putExtra("Facebook_type", FacebookActivity.POST);
			intent.putExtra(SnsActivity.INTENT_SNS_TEXT, mText);
			intent.putExtra(SnsActivity.INTENT_SNS_PICTURE_PASS, mPicturePass);
			if(mPicturePass != null) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mPicturePass));
				Log.v(TAG, mPicturePass);
			}
			// REQUEST_CODE_POST differs from REQUEST_CODE, so its result goes through the else branch of
			// onActivityResult unchanged.
			startActivityForResult(intent, FacebookActivity.REQUEST_CODE_POST);
		}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every reply carries the handle, whatever the child returned.
		Intent intent = new Intent();
		intent.putExtra(SnsActivity.INTENT_NATIVE_OBJ, mNativeObj);
		if(requestCode == REQUEST_CODE) {
	        // The codes are remapped for the caller: RESULT_OK (-1) becomes 0 and RESULT_CANCELED
	        // (0) becomes 1. Any other code sets no result here, so finish reports whatever result
	        // was set earlier.
	        switch(resultCode) {
	        	case RESULT_CANCELED:
	        		setResult(1, intent);
	        		break;
	        		
	        	case RESULT_OK:
	        		setResult(0, intent);
	        		break;
	        		
	        	default:break;
	        }
		} else {
			// Results for other request codes pass the child's code through as it is.
			setResult(resultCode, intent);
		}
        finish();
	}
	
    /**
     * Matches by exact package name against a fixed list; a null name gives false.
     */
    private boolean checkTwitterClients(String packageName){
        boolean ret = false;
        if(packageName!=null){
            if(packageName.equals("com.twitter.android")
              ||packageName.equals("jp.r246.twicca")
              ||packageName.equals("jp.ne.biglobe.twipple")
              ||packageName.equals("com.handmark.tweetcaster")
              ||packageName.equals("com.levelup.touiteur")
              ||packageName.equals("net.janesoft.janetter.android.free")
              ||packageName.equals("com.hootsuite.droid.full")
              ||packageName.equals("com.seesmic")){
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Two of these packages are also on the Twitter list, so those apps appear for either kind.
     */
    private boolean checkFacebookClients(String packageName){
        boolean ret = false;
        if(packageName!=null){
            if(packageName.equals("com.facebook.katana")
                    ||packageName.equals("com.hootsuite.droid.full")
                    ||packageName.equals("com.seesmic")){
                ret = true;
            }
        }
        return ret;
    }

	private Intent fillterChooserSns(int snsKind, String text, String picture) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        
        final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo:resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;

                boolean isCheck = false;
                switch(snsKind) {
                case SNS_TWITTER:
                	isCheck = checkTwitterClients(packageName);
                	break;
                case SNS_FACEBOOK:
                	isCheck = checkFacebookClients(packageName);
                	break;
                default:
                	break;
                }
                
                if(isCheck) {
                	Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                	targetedShareIntent.setType("image/*");
                	targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
                	targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                	if(picture != null) {
                		targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(picture));
                	}
                	// setPackage limits each intent to one app, so the chooser lists only the
                	// filtered targets.
                	targetedShareIntent.setPackage(packageName);
                	targetedShareIntents.add(targetedShareIntent);
                	Log.v(TAG, packageName);
                }
            }
            
        	if(targetedShareIntents.size() != 0) {
        		// The last intent becomes the chooser's main target, and the rest go in as initial
        		// intents. With three matches, the third is the main target and the first two are
        		// extras. Removing it keeps it from being listed twice.
        		Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size()-1),getString(R.string.select_app));
        		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
        		return chooserIntent;
        	} else {
        		return null;
        	}
        } else {
        	return null;
        }
	}
	
	/**
	 * file://から始まるImageのUriをcontent://のUriへ変換する
	 * @param context    コンテキスト
	 * @param srcUri     file://から始まるUri
	 * @return           file://から始まるUriに対応するcontent://から始まるUri
	 */
	public static Uri fileUri2contentUri(Context context, Uri srcUri){
	  //対象となるImageのContent Providerにおける_IDを取得する
	  Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	  String[] proj = {BaseColumns._ID};
	  // LIKE with no wildcards in the argument compares the whole path, but a '_' or '%' inside
	  // the path acts as a wildcard.
	  String sel = MediaStore.Images.Media.DATA + " LIKE ?";
	  String[] selArgs = {srcUri.getPath()};
	  ContentResolver contentResolver = context.getContentResolver();
	  // Stays null unless the lookup succeeds, and null is what callers receive on any failure.
	  Uri uri=null;
	  Cursor cur = null;
	  try{
	    cur = contentResolver.query(baseUri, proj, sel, selArgs, null);
	    // If no row matches, or the query returns null, the next calls throw. The catch then logs
	    // it and the method returns null; the cursor is closed either way.
	    cur.moveToFirst();
	    int cidx = cur.getColumnIndex(proj[0]);
	    // Only the first matching row is used. An _ID of 42 yields EXTERNAL_CONTENT_URI followed
	    // by "/42".
	    long id = cur.getLong(cidx);
	    //上記で取得したIDとImageのBase Uriからcontent://から始まるUriを生成する
	    uri = Uri.parse(baseUri.toString() + "/" + id);
	  }catch(Exception e){
	    Log.v("fileUri2contentUri", "file://からcontent://形式変換中にエラー", e);
	  }finally{
	    if(cur != null) cur.close();
	  }

	  return uri;
	}

}
