/*
 * Downloads an image from a URL off the main thread and shows it in an ImageView as a circular
 * square of fixed size. doInBackground fetches and decodes the bitmap and stores its original size
 * in the view's tag. onPostExecute then scales it into a maxWidth square clipped to a circle.
 */
package com.evviza.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncRoundImageLoad extends AsyncTask<String, Void, Bitmap> {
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
			con.disconnect();
			if (bmp != null){
				imageView.setTag(new PointF(bmp.getWidth(), bmp.getHeight()));
			}
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
		}

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		try {

			// If the download failed, the bitmap is null and drawBitmap throws. The catch then
			// leaves the view unchanged.
			Bitmap targetBitmap = Bitmap.createBitmap(maxWidth, maxWidth,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(targetBitmap);

			// clip the square target to a circle
			Path path = new Path();
			// For maxWidth 100 the circle is centred at 49.5,49.5 with radius 50, so it covers the
			// whole target.
			path.addCircle(((float) maxWidth - 1) / 2,
					((float) maxWidth - 1) / 2,
					((float) maxWidth / 2),
					Path.Direction.CCW);

			canvas.clipPath(path);

			canvas.drawBitmap(
					bitmap,
					new Rect(0, 0, bitmap.getWidth(), bitmap
							.getHeight()), new Rect(0, 0, maxWidth,
							maxWidth), null);
			imageView.setImageBitmap(targetBitmap);

		} catch (Exception e) {
			MyUtil.printStackTrace(e);
		}
	}

	public AsyncRoundImageLoad(ImageView imageView, int maxWidth) {
		super();
		this.imageView = imageView;
		this.maxWidth = maxWidth;
	}
}
