/*
 * A Dialog that always applies the app's dialog1 style.
 */
package com.vellatro.ottamawinter;

import android.app.Dialog;
import android.content.Context;

public class CostomDialog extends Dialog{
	
	public CostomDialog(Context context) {
		super(context, R.style.dialog1);
	}
}
