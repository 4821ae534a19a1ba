/*
 * Decodes a gzip stream into text by wrapping it and passing it to
 * DirectoryUtil.inputStream2String.
 */
package com.gardevo.libs.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads gzip data.
 */
public final class GzipUtil {
	/**
	 * Reads the whole gzip stream as UTF-8 text and closes it; null for an empty body.
	 */
	public static String unGZip(InputStream is) throws IOException {
		InputStream in = new GZIPInputStream(is);
		try {
			return DirectoryUtil.inputStream2String(in, "UTF-8");
		} finally {
			// Closing the wrapper also closes the given stream, even when reading fails.
			in.close();
		}
	}
}
