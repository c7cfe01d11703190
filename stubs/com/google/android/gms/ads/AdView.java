/*
 * Stand-in for AdMob's AdView banner. Ad services are not part of this project: loadAd needs no
 * server and leaves a plain placeholder band with a word on it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x30, 0x80, 0x30));
		setTextColor(Color.WHITE);
		setText("広告");
	}
}
