/*
 * Stand-in for cocos2d-x's Cocos2dxHandler: a Handler on the activity's main thread. The engine's
 * dialog messages are not part of this project.
 */
package org.cocos2dx.lib;

import android.os.Handler;

public class Cocos2dxHandler extends Handler {
	public Cocos2dxHandler(Cocos2dxActivity activity) {
		super(activity.getMainLooper());
	}
}
