package com.vallera.net;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one address on its own thread and reports to the handler: what 0 when it starts, then
 * 2 with the body as a String, or 1 with the Exception.
 */
public class HttpConnection implements Runnable {

	private final Handler handler;
	private String url;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void get(String url) {
		this.url = url;
		new Thread(this).start();
	}

	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, 0));
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// A status other than 2xx makes getInputStream throw, which reports an error.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			connection.disconnect();
			handler.sendMessage(Message.obtain(handler, 2, out.toString("UTF-8")));
		} catch (Exception e) {
			handler.sendMessage(Message.obtain(handler, 1, e));
		}
	}
}
