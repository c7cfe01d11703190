package com.vellatro.ottamawinter;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the native game: records each of OEgg's native callbacks as "name args". With it, the
 * host's parts that tests play: the media store, the media scanner and the SE player.
 */
@Implements(OEgg.class)
public class ShadowOEgg extends ShadowActivity {
	/**
	 * Static, so it outlives each activity. launch clears it.
	 */
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * Records "name arg arg". For example, ("x", "egg", false, 8) gives "x egg false 8", and an
	 * empty string arg leaves two spaces.
	 */
	private static void call(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name);
		for (Object arg : args) sb.append(' ').append(arg);
		calls.add(sb.toString());
	}

	/**
	 * Each of these replaces a native method of OEgg, so no native library is loaded.
	 */
	@Implementation protected static void nativeSnsPostResult(int r) { call("nativeSnsPostResult", r); }
	@Implementation protected static void nativeFinishAppResult(boolean r) { call("nativeFinishAppResult", r); }
	@Implementation protected static void nativeGameFeatPopupResult(boolean r) { call("nativeGameFeatPopupResult", r); }
	@Implementation protected static void nativeHomeButtonActive() { call("nativeHomeButtonActive"); }
	@Implementation protected static void nativeSetLoginFB(boolean r) { call("nativeSetLoginFB", r); }
	@Implementation protected static void nativePurchaseBuySuccess(String n) { call("nativePurchaseBuySuccess", n); }
	@Implementation protected static void nativePurchaseBuyFailed(String n, int e) { call("nativePurchaseBuyFailed", n, e); }
	@Implementation protected static void nativePurchaseConsumeResult(String n, boolean c, int e) { call("nativePurchaseConsumeResult", n, c, e); }
	@Implementation protected static void nativeFinishApp() { call("nativeFinishApp"); }

	/** Starts OEgg as Android does, with a media store and no Facebook session. */
	static OEgg start() {
		return launch().get();
	}

	static ActivityController<OEgg> launch() {
		// The static state is reset before each launch, because it would otherwise carry over from
		// the previous test.
		calls.clear();
		OEgg.mSavePath = null;
		ShadowScanner.fails = false;
		Session.setActiveSession(null);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// setup() runs the activity through create, start, resume and visible.
		return Robolectric.buildActivity(OEgg.class).setup();
	}

	/** Starts the activity that from last started for a result, and lets the main looper run. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Peek leaves the intent in place, so answer can still take it.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Hands to's result back to from, the activity that started it. */
	static void answer(Activity from, Activity to) {
		// Takes the intent off the queue, so each follow pairs with exactly one answer.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Clicks a button of the latest alert dialog and lets the main looper run its listener. */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the SE assets play; a played SE is known by where its asset starts in the package. */
	static void playableSe() {
		// Each asset descriptor becomes a data source named by its start offset, so equal offsets
		// mean the same SE.
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		// Every source gets media info with a duration of 200, so players can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		played.clear();
		// Records every player created from now on.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	private static final List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();

	/** Whether the SE asset sound/se/name.ogg was started since playableSe. */
	static boolean sePlayed(String name) {
		DataSource source;
		try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("sound/se/" + name + ".ogg")) {
			source = DataSource.toDataSource("at " + afd.getStartOffset());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (ShadowMediaPlayer p : played) {
			// Only a player that reached STARTED counts as played.
			if (p.getState() == ShadowMediaPlayer.State.STARTED && source.equals(p.getDataSource())) return true;
		}
		return false;
	}

	/** The host's media store: image rows by file path. */
	public static class MediaStoreProvider extends ContentProvider {
		static final Map<String, Long> images = new LinkedHashMap<String, Long>();

		/**
		 * Empties the rows, so each setupContentProvider starts with an empty store.
		 */
		@Override public boolean onCreate() { images.clear(); return true; }

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// args[0] is the file path. A match yields one row holding its ID in the single
			// projected column.
			if (images.containsKey(args[0])) cursor.addRow(new Object[] { images.get(args[0]) });
			return cursor;
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			String path = values.getAsString(MediaStore.Images.Media.DATA);
			// New IDs run from 1 upward by size. For example, two stored rows give the next path
			// ID 3.
			images.put(path, (long) images.size() + 1);
			return Uri.withAppendedPath(uri, String.valueOf(images.get(path)));
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			// Returns 1 only when a row with that path existed.
			return images.remove(args[0]) != null ? 1 : 0;
		}

		@Override public String getType(Uri uri) { return null; }

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The host's media scanner: adds each file to the media store and calls back with its URI. */
	@Implements(MediaScannerConnection.class)
	public static class ShadowScanner {
		/** When set, each scan fails and calls back with a null URI, as Android's scanner does. */
		static boolean fails;

		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener listener) {
			for (String path : paths) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, path);
				// When fails is set, nothing is inserted and the listener gets a null URI.
				Uri uri = fails ? null : context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				listener.onScanCompleted(path, uri);
			}
		}
	}
}
