package com.vellatro.ottamawinter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native game: records each of OEgg's native callbacks as "name args". */
@Implements(OEgg.class)
public class ShadowOEgg {
	public static final List<String> calls = new ArrayList<String>();

	private static void call(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name);
		for (Object arg : args) sb.append(' ').append(arg);
		calls.add(sb.toString());
	}

	@Implementation protected static void nativeSnsPostResult(int r) { call("nativeSnsPostResult", r); }
	@Implementation protected static void nativeFinishAppResult(boolean r) { call("nativeFinishAppResult", r); }
	@Implementation protected static void nativeGameFeatPopupResult(boolean r) { call("nativeGameFeatPopupResult", r); }
	@Implementation protected static void nativeHomeButtonActive() { call("nativeHomeButtonActive"); }
	@Implementation protected static void nativeSetLoginFB(boolean r) { call("nativeSetLoginFB", r); }
	@Implementation protected static void nativePurchaseBuySuccess(String n) { call("nativePurchaseBuySuccess", n); }
	@Implementation protected static void nativePurchaseBuyFailed(String n, int e) { call("nativePurchaseBuyFailed", n, e); }
	@Implementation protected static void nativePurchaseConsumeResult(String n, boolean c, int e) { call("nativePurchaseConsumeResult", n, c, e); }
	@Implementation protected static void nativeFinishApp() { call("nativeFinishApp"); }
}
