/*
 * Launches OEgg through create, start, resume and visible, lets the main looper run, then draws
 * the window's decor view into a bitmap. It writes the bitmap as a PNG to target/launch.png and
 * prints the path. It asserts nothing, so it fails only if launching, drawing or writing throws.
 */
package com.vellatro.ottamawinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The start: launches OEgg as Android does and writes a picture of its window (README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		OEgg activity = Robolectric.buildActivity(OEgg.class).create().start().resume().visible().get();
		// Idling runs the work the activity posted during start-up, so the drawn window shows its
		// settled state.
		shadowOf(activity.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory the tests run in.
		File file = new File("target/launch.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("OEgg's window: " + file);
	}
}
