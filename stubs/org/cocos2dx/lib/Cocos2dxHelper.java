/*
 * Stand-in for cocos2d-x's Cocos2dxHelper. The engine is not part of this project, so init has
 * nothing to set up.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	/** The engine's callbacks into the activity; OEgg calls none of them. */
	public interface Cocos2dxHelperListener {
	}

	public static void init(Activity activity, Cocos2dxHelperListener listener) {
	}
}
