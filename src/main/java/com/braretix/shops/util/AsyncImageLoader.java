/*
 * Loads drawables from URLs in the background and keeps loaded ones in a map of soft references
 * keyed by URL, so the runtime may reclaim them under memory pressure. loadDrawable answers from
 * the map when the referent still exists; otherwise it starts a download and returns null.
 */
package com.braretix.shops.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片，已下载的图片缓存在内存中
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the cached image, or null while the image loads; the callback then gets it on the
	 * UI thread.
	 */
	public Drawable loadDrawable(Context context, final String imageUrl, final ImageCallback imageCallback) {
		// A key whose referent has been collected falls through to a fresh download.
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				Drawable d = null;
				try {
					d = ImageUtil.getDrawableFromUrl(imageUrl);
				} catch (Exception e) {
				}
				return d;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				if (result != null) {
					// Failed downloads are not cached, so a later call tries again, and the
					// callback still runs with null.
					imageCache.put(imageUrl, new SoftReference<Drawable>(result));
				}
				imageCallback.imageLoaded(result, imageUrl);
			}
		}.execute();
		return null;
	}
}
