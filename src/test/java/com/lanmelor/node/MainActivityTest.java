/*
 * Drives MainActivity through Robolectric and reads its screen. screen takes the LinearLayout the
 * activity set as its content, and text reads that layout's first child. One test gives the device
 * an ANDROID_ID, expects the UID and a QR drawable, then destroys the activity and checks that a
 * new one shows the same UID. The other test leaves the id unset and expects the error line.
 */
package com.lanmelor.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.net.YfNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static ViewGroup screen(ActivityController<MainActivity> app) {
		return (ViewGroup) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(ActivityController<MainActivity> app) {
		return ((TextView) screen(app).getChildAt(0)).getText().toString();
	}

	@Test
	public void showsUidAndQrCodeAndStartsAgainAfterClosing() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ANDROID_ID, "a1b2c3");
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		String uid = YfNode.JGetUid();
		assertNotNull(uid);
		assertEquals(uid, text(app));
		assertNotNull(((ImageView) screen(app).getChildAt(1)).getDrawable());
		// Full teardown runs onDestroy, which stops the node so the second activity can start it
		// again; the same ANDROID_ID must yield the same UID.
		app.pause().stop().destroy();

		app = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(uid, text(app));
	}

	@Test
	public void showsTheErrorCodeWithoutDeviceId() {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Node not started, error " + YfNode.YFRESULT_NO_DEVICE_ID,
				text(app));
	}
}
