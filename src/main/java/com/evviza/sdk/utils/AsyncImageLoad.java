package com.evviza.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread, then shows it in the given ImageView scaled to
 * maxWidth with its aspect ratio kept.
 */
public class AsyncImageLoad extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView = null;
	private int maxWidth;

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bmp = null;
		try {
			URL url = new URL(params[0]);
			MyUtil.myLog(">>>"+params[0]);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream is = con.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		try {
			// The view's tag is left alone: the ad screens keep their play state in it.
			int height = (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth());
			imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, maxWidth, height, true));

		} catch (Exception e) {
			// A null bitmap from a failed download ends up here, and the view is left unchanged.
			MyUtil.printStackTrace(e);
		}
	}

	public AsyncImageLoad(ImageView imageView, int maxWidth) {
		super();
		this.imageView = imageView;
		this.maxWidth = maxWidth;
	}
}
