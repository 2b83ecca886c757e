package com.lanmelor.node;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the phone: gives the device the ANDROID_ID of the system property android.id,
 * launches MainActivity, prints each text on its screen, writes the QR code that it shows to
 * target/qrcode.png, then closes the activity. Run: mvn -B test -Dtest=Phone -Dandroid.id=...
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void run() throws Exception {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ANDROID_ID, System.getProperty("android.id"));
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		show(app.get().getWindow().getDecorView());
		app.pause().stop().destroy();
	}

	private static void show(View view) throws Exception {
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			try (OutputStream out = new FileOutputStream("target/qrcode.png")) {
				((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("QR code written to target/qrcode.png");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
