/*
 * Renders text as a QR code Bitmap using ZXing. Hints are added only for non-empty strings,
 * QRCodeWriter encodes the content into a BitMatrix of the requested size, and each cell is mapped
 * to the foreground or background color in a row-major int array. That array is then copied into
 * an ARGB_8888 bitmap. The method returns null for empty content, a negative size or a
 * WriterException.
 */
package com.lanmelor.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 功能:二维码的生成
 * 
 */
public class QRCode {

	/**
	 * 创建二维码图片
	 * 
	 * @param content
	 *            待转换的内容
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param characterSet
	 *            解码方式
	 * @param errorCorrectionLevel
	 *            解码等级 L M Q H
	 * @param margin
	 *            图片边缘边距
	 * @param colorForeground
	 *            前景色
	 * @param colorBackground
	 *            背景色
	 */
	public static Bitmap createQRCodeBitmap(String content, int width,
			int height, String characterSet, String errorCorrectionLevel,
			String margin, int colorForeground, int colorBackground) {

		// Null or empty content, or a negative dimension, returns null before any encoding work.
		if (TextUtils.isEmpty(content) || width < 0 || height < 0) {
			return null;
		}
		try {
			/** 1.设置二维码相关配置 */
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			/** 字符转码格式设置 */
			if (!TextUtils.isEmpty(characterSet)) {
				// Hint values are kept as text, e.g. "H" for the error-correction level or "1" for
				// the margin.
				hints.put(EncodeHintType.CHARACTER_SET, characterSet);
			}
			/** 容错级别设置 */
			if (!TextUtils.isEmpty(errorCorrectionLevel)) {
				hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
			}
			/** 空白边距设置 */
			if (!TextUtils.isEmpty(margin)) {
				hints.put(EncodeHintType.MARGIN, margin);
			}
			/** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
			BitMatrix bitMatrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, width, height, hints);

			/** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
			int[] pixels = new int[width * height];
			// Row-major indexing: with width 200, cell (x=3, y=2) goes to index 2*200+3 = 403.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// A set bit marks a dark module, which gets the foreground color.
					if (bitMatrix.get(x, y)) {
						/** 前景色 */
						pixels[y * width + x] = colorForeground;
					} else {
						/** 背景色 */
						pixels[y * width + x] = colorBackground;
					}

				}
			}

			/** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值 */
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			// A stride equal to width matches the row-major layout of pixels.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only after a WriterException.
		return null;
	}
}
