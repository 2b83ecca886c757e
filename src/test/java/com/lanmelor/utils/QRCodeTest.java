/*
 * Checks that QRCode.createQRCodeBitmap draws a bitmap of exactly the asked width and height in
 * only the two given colours, and that it returns null for empty content.
 */
package com.lanmelor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

	@Test
	public void drawsCodeOfAskedSizeAndColours() {
		Bitmap code = QRCode.createQRCodeBitmap("node", 120, 100, "UTF-8", "M", "0", Color.RED, Color.YELLOW);
		assertEquals(120, code.getWidth());
		assertEquals(100, code.getHeight());
		// With a stride of 120, getPixels copies all 120×100 pixels row by row; the set must then
		// hold exactly both colours, so any blended or third colour fails.
		int[] pixels = new int[120 * 100];
		code.getPixels(pixels, 0, 120, 0, 0, 120, 100);
		Set<Integer> colours = new HashSet<>();
		for (int pixel : pixels) {
			colours.add(pixel);
		}
		assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.YELLOW)), colours);
	}

	@Test
	public void givesNullForEmptyContent() {
		assertNull(QRCode.createQRCodeBitmap("", 100, 100, "UTF-8", "M", "1", Color.BLACK, Color.WHITE));
	}
}
