package com.gardevo.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the image and app-package downloads of the app's ad and promo urls
 * (http://m.app.example/img/NAME.png, http://m.app.example/apk/PACKAGE.apk): small files computed
 * from the name, the same bytes for the same name.
 */
final class GeneratedFiles {

	/** A 120x160 PNG of one colour taken from the name, with a darker band at the foot. */
	static byte[] png(String name) throws IOException {
		int width = 120;
		int height = 160;
		int rgb = name.hashCode() & 0xFFFFFF;
		int r = 0x40 + ((rgb >> 16) & 0xFF) / 2;
		int g = 0x40 + ((rgb >> 8) & 0xFF) / 2;
		int b = 0x40 + (rgb & 0xFF) / 2;

		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			boolean band = y >= height - 24;
			for (int x = 0; x < width; x++) {
				raw.write(band ? r / 2 : r);
				raw.write(band ? g / 2 : g);
				raw.write(band ? b / 2 : b);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(idat)) {
			raw.writeTo(deflater);
		}

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(typeBytes);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** A zip (the container of an app package) naming the package, with filler seeded by the name. */
	static byte[] apk(String packageName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry manifest = new ZipEntry("META-INF/MANIFEST.MF");
			manifest.setTime(0L);
			zip.putNextEntry(manifest);
			zip.write(("Manifest-Version: 1.0\nPackage: " + packageName + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();

			// Unlike a real Android package, this zip has no AndroidManifest.xml and no signature.
			// Its classes.dex holds seeded random bytes rather than Dalvik code, so the platform's
			// package installer would not accept it.
			ZipEntry classes = new ZipEntry("classes.dex");
			classes.setTime(0L);
			classes.setMethod(ZipEntry.STORED);
			byte[] filler = new byte[4096 + (packageName.hashCode() & 0xFFF)];
			new Random(packageName.hashCode()).nextBytes(filler);
			CRC32 crc = new CRC32();
			crc.update(filler);
			classes.setSize(filler.length);
			classes.setCrc(crc.getValue());
			zip.putNextEntry(classes);
			zip.write(filler);
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
