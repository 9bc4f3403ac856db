/*
 * Downloads an image from a URL and decodes it into a Drawable, closing the stream even when
 * decoding throws.
 */
package com.braretix.shops.util;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

	/**
	 * 下载网络图片
	 */
	public static Drawable getDrawableFromUrl(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			return Drawable.createFromStream(is, "src");
		} finally {
			is.close();
		}
	}
}
