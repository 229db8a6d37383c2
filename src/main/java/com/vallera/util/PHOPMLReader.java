package com.vallera.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an OPML list shipped in res/raw.
 */
public class PHOPMLReader {

	/**
	 * Returns the whole text of raw resource id, read as UTF-8.
	 */
	public static String OPMLString(Context context, int id) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = context.getResources().openRawResource(id);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
