/*
 * Compresses bytes to zlib and inflates zlib streams to text; decompress2String reads through
 * DirectoryUtil.inputStream2String.
 */
package com.gardevo.libs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * zlib ("deflate" content encoding) data.
 */
public final class ZlibUtil {
	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DeflaterOutputStream dos = new DeflaterOutputStream(out);
			dos.write(data);
			// close finishes the deflater and writes the final block and checksum, so it must come
			// before toByteArray. On IOException, whatever was written so far is returned.
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Reads the whole zlib stream as UTF-8 text and closes it; null for an empty body.
	 */
	public static String decompress2String(InputStream is) throws IOException {
		InputStream in = new InflaterInputStream(is);
		try {
			return DirectoryUtil.inputStream2String(in, "UTF-8");
		} finally {
			// Also closes the given stream, even when reading fails.
			in.close();
		}
	}
}
