package com.evviza.sdk.datas;

import com.evviza.sdk.utils.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Posts JSON text to the server and returns the answer's text. The callers run on the UI thread
 * and wait for the answer, so the connection itself runs on a worker thread.
 */
public class HttpRequestUtils {

	/**
	 * Used for connect and read each; request waits twice this in total.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Returns null on any failure: no connection, a status other than 200, or a time-out.
	 */
	public static String request(final String url, final String body) {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return post(url, body);
			}
		});
		new Thread(task).start();
		try {
			// The caller's thread blocks up to 30 s. An exception from post arrives wrapped and
			// also ends as null.
			return task.get(TIMEOUT * 2, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			MyUtil.myLog("[ERR] " + url + " " + e);
			// Interrupts the worker so it stops once the caller has given up.
			task.cancel(true);
			return null;
		}
	}

	private static String post(String url, String body) throws Exception {
		// Logs the whole body, common header included.
		MyUtil.myLog(">> " + url + " " + body);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();

			// Any status but 200, other 2xx included, counts as failure.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + con.getResponseCode());

			InputStream is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			is.close();
			// Decoded only after all bytes are in, so a UTF-8 character split across buffers stays
			// whole.
			String ret = out.toString("UTF-8");
			MyUtil.myLog("<< " + ret);
			return ret;
		} finally {
			// Runs on errors too.
			con.disconnect();
		}
	}
}
