/*
 * Stand-in for cocos2d-x's Cocos2dxActivity. The engine is not part of this project: this plain
 * Activity only lets OEgg extend it and hand itself to Cocos2dxHelper.init as the listener.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {
}
