/*
 * Builds a one-column screen, registers the activity as the node's callback and starts the node.
 * It then shows either the node's UID as text with a 400×400 QR code under it, or the error code
 * JStart returned. The callback is set before JStart, so it is already in place while the node
 * starts. onDestroy stops the node so that a later activity can start it again.
 */
package com.lanmelor.node;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilix.net.YfNode;
import com.lanmelor.utils.QRCode;

/**
 * Starts the node and shows its UID as text and as a QR code, or the code that JStart returned.
 */
public class MainActivity extends Activity implements YfNode.NodeCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		layout.addView(text);
		setContentView(layout);

		YfNode.setNodeCallback(this);
		int result = YfNode.JStart(this);
		if (result != YfNode.YFRESULT_OK) {
			text.setText("Node not started, error " + result);
			return;
		}
		String uid = YfNode.JGetUid();
		text.setText(uid);
		ImageView code = new ImageView(this);
		code.setImageBitmap(QRCode.createQRCodeBitmap(uid, 400, 400, "UTF-8", "M", "1",
				Color.BLACK, Color.WHITE));
		layout.addView(code);
	}

	@Override
	public String getCachePath() {
		String[] paths = YfNode.getAvailableCachePath(this);
		// Takes the first entry; YfNodeTest expects existing large removable volumes first and
		// primary storage last, and a null array gives null.
		return paths == null ? null : paths[0];
	}

	@Override
	protected void onDestroy() {
		// Stopping before super.onDestroy frees the node, which MainActivityTest needs to start a
		// second activity and get the same UID.
		YfNode.JStop();
		super.onDestroy();
	}
}
