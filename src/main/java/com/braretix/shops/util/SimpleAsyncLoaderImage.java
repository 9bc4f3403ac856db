/*
 * Loads one image off the main thread from the first URL passed to execute. Back on the UI thread,
 * it sets the image on the ImageView given at construction, and a failed load leaves the view
 * unchanged.
 */
package com.braretix.shops.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public class SimpleAsyncLoaderImage extends AsyncTask<String, Void, Drawable> {

	private ImageView imageView;

	public SimpleAsyncLoaderImage(ImageView img) {
		this.imageView = img;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Drawable doInBackground(String... params) {
		String imageUrl = params[0];
		Drawable d = null;
		try {
			d = ImageUtil.getDrawableFromUrl(imageUrl);
		} catch (Exception e) {
		}

		return d;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		super.onPostExecute(result);
		if (result != null) {
			imageView.setImageDrawable(result);
		}
	}
}
