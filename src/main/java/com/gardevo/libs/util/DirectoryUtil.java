/*
 * Holds one app cache root directory and offers static helpers for storage state, free space,
 * folder size, recursive deletion, and file, stream, string and JSON conversion. initInstance must
 * run before getInstance, which returns null until then. The singleton fixes mRootDir once, from
 * the first dirPath and context. The instance methods all resolve paths from mRootDir's path or
 * name. Most I/O helpers catch their exceptions, print them, and return null or a negative code
 * instead.
 */
package com.gardevo.libs.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryUtil {
	private static final String TAG = DirectoryUtil.class.getName();
	/**
	 * Set by the first initInstance call; later calls keep it even when given another dirPath or
	 * context.
	 */
	private static DirectoryUtil mDirMgr = null;
	private File mRootDir = null;

	/**
	 * 
	 * @param dirPath
	 *            此项目存放SD卡路径， 通常为"packageName/cached/"。
	 */
	private DirectoryUtil(final String dirPath, Context ctx) {
		// dirPath = packageName/cached/
		File cachePath = null;
		// Internal cache is chosen only when external storage is both not writable and removable.
		// Non-removable storage that is not mounted still resolves to the external storage
		// directory. The context is required only on the internal branch.
		if (canWriteSdcard() == false && isExternalStorageRemovable()) {
			if (ctx == null) {
				throw new IllegalArgumentException("context is null");
			}
			cachePath = ctx.getCacheDir();
		} else {
			cachePath = Environment.getExternalStorageDirectory();
		}
		mRootDir = new File(cachePath, dirPath);
		LogUtil.d(TAG, "cache path=" + mRootDir);
	}

	/** 請注意：要讓此目錄存在，Service，Activity ...... 第一個創建出來的成員變數，一定要調用此函數。 */
	public static DirectoryUtil initInstance(final Context ctx, final String dirPath) {
		// Only the first call's arguments take effect.
		if (mDirMgr == null) {
			mDirMgr = new DirectoryUtil(dirPath, ctx);
		}
		return mDirMgr;
	}

	public static DirectoryUtil getInstance() {
		return mDirMgr;
	}

	public static File getFileCacheDir(Context ctx) {
		if (canWriteSdcard() == false && isExternalStorageRemovable()) {
			return ctx.getCacheDir();
		} else {
			return Environment.getExternalStorageDirectory();
		}
	}

	/** 首先確認整個的檔案目錄結構，再來呼叫此函數。 */
	public File getCurrentRootDir() {
		return mRootDir;
	}

	public File getSDCardCachedPath() {
		// Only the last name element of mRootDir is used. For dirPath "pkg/cached/" this gives the
		// external root plus "cached", not "pkg/cached".
		return new File(Environment.getExternalStorageDirectory(), mRootDir.getName());
	}

	public File getAppContextCacheRootPath(final Context ctx) {
		return new File(ctx.getCacheDir(), mRootDir.getName());
	}

	public File getDiskCacheDir(final String dirPath) {
		File _file = new File(mRootDir, dirPath);
		LogUtil.d(TAG, "cache path >>>>>>> " + _file.getPath());
		// Creates the subdirectory and any missing parents on first request, so callers can write
		// into it at once.
		if (_file.exists() == false)
			_file.mkdirs();
		return _file;
	}

	/**
	 * 
	 * @return bytes
	 */
	public long getFolderSize() {
		return getFolderSize(mRootDir);
	}

	/**
	 * 
	 * @return MB
	 */
	public static long getSdcardRemainSize() {
		return getRemainSize(Environment.getExternalStorageDirectory());
	}

	/**
	 * 
	 * @return MB
	 */
	public static long getMemoryRemainSize() {
		return getRemainSize(Environment.getDataDirectory());
	}

	/**
	 * 
	 * @return MB
	 */
	public static long getRemainSize(File file) {
		StatFs fs = new StatFs(file.getPath());
		int nBlockCount = fs.getAvailableBlocks();
		// Block size is turned into KB first, then the product into MB with integer division. For
		// example, 1000 blocks of 4096 bytes gives 4 KB each, then 4000 KB, then 3 MB. A block
		// size under 1024 bytes yields 0.
		int nBlockSize = fs.getBlockSize() / 1024;
		return nBlockCount * nBlockSize / 1024;
	}

	/**
	 * 
	 * @return bytes
	 */
	public static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		try {
			// Sleeps 500 ms on every call, including each recursive call per subdirectory, so
			// total time grows with the number of directories.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		int size = 0;
		// listFiles is null for a plain file or an unreadable path, and that level then
		// contributes 0.
		File[] fileList = file.listFiles();
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					// The total is kept in an int and cast back after each addition.
					size = (int) (size + getFolderSize(fileList[i]));

				} else {
					size = (int) (size + fileList[i].length());

				}
			}
		}
		return size;
	}

	/**
	 * 在Sdcard上新增檔案、目錄、讀寫檔之前呼叫，以確認有沒有SDcard。
	 */
	public static boolean canWriteSdcard() {
		boolean canWrite = false;
		try {
			// True only for MEDIA_MOUNTED. Any Exception or Error leaves the result false.
			canWrite = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
		}
		return canWrite;

	}

	/**
	 * 上述canReadSdcard和canWriteSdcard的區別在於該方法可以返回sd狀態為MEDIA_MOUNTED_READ_ONLY只讀的時候
	 */
	public static boolean canReadSdcard() {
		boolean canRead = false;
		try {
			String state = Environment.getExternalStorageState();
			// Unlike canWriteSdcard, a read-only mount also counts.
			if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				canRead = true;
			}

		} catch (Exception ex) {
		} catch (Error e) {
		}
		return canRead;

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		// Before Gingerbread storage is assumed removable, so the constructor and getFileCacheDir
		// choose the internal cache whenever the card is not writable.
		if (SdkVersionUtil.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		} else {
			return true;
		}
	}

	/** 刪除根目錄底下的檔案與目錄，包括根目錄本身 */
	public void deleteDir() {
		deleteDir(mRootDir, true);
	}

	/** 刪除目錄底下的檔案與目錄 */
	public static void deleteDir(final File parentDir, final String dir) {
		deleteDir(new File(parentDir, dir));
	}

	/** 刪除目錄底下的檔案與目錄 */
	public static void deleteDir(final File dir) {
		deleteDir(dir, true);
	}

	/** 如果為false，則只刪除子目錄 */
	public static void deleteDir(final File dir, final boolean subDirectoryDelete) {
		if (dir == null) {
			return;
		}

		File[] content = dir.listFiles();
		if (content != null) {
			for (int i = 0; i < content.length; i++) {
				if (content[i].isDirectory()) {
					// The child is emptied first because File.delete only removes empty
					// directories.
					deleteDir(content[i], subDirectoryDelete);
					content[i].delete();
				} else {
					content[i].delete();
				}
			}
		}
		// The flag controls only dir itself. Nested directories are deleted at every level either
		// way, so false leaves dir present but empty.
		if (subDirectoryDelete) {
			dir.delete();
		}
	}

	/** 根據路徑刪除指定的目錄或文件，無論存在與否 */
	public static synchronized void deleteFile(String fileName) {
		// A null or empty name is ignored. A non-empty directory stays, since File.delete only
		// removes empty ones.
		if (!TextUtils.isEmpty(fileName)) {
			File _file = new File(fileName);
			if (_file.exists()) {
				_file.delete();
			}
		}
	}

	/** 根據路徑刪除指定的目錄或文件，無論存在與否 */
	public static void deleteFile(final File dir, final String subFilePath) {
		File _file = new File(dir, subFilePath);
		if (_file.exists()) {
			_file.delete();
		}
	}

	/** 0 success; -1 empty file name, empty data or file not found; -2 write error. */
	public static int writeFile(final File dir, final String subFilePath, final byte[] bytes) {
		if (TextUtils.isEmpty(subFilePath)) {
			return -1;
		}
		return writeFile(new File(dir, subFilePath), bytes);
	}

	/** 0 success; -1 empty data or file not found; -2 write error. */
	public static int writeFile(final File savedFile, final byte[] bytes) {
		// Empty data returns -1 before any stream is opened, so an existing file is not truncated.
		if (bytes == null || (bytes != null && bytes.length == 0)) {
			return -1;
		}
		return writeFile(savedFile, bytes, false);
	}

	/** 0 success; -1 file not found; -2 write error. */
	public static int writeFile(final File savedFile, final byte[] bytes, final boolean append) {
		int _result = 0;
		FileOutputStream fout = null;
		try {
			// append false replaces existing content. A missing parent directory or unwritable
			// path raises FileNotFoundException, giving -1; other write errors give -2.
			fout = new FileOutputStream(savedFile, append);
			fout.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			_result = -1;
		} catch (IOException e) {
			e.printStackTrace();
			_result = -2;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return _result;
	}

	public static String readFile(final File file, final String charsetName) {
		String value = null;
		byte[] bytes = readFile(file);
		if (bytes != null) {
			try {
				// A null charset decodes with the platform default. An unsupported charset leaves
				// the result null.
				if (charsetName == null) {
					value = new String(bytes);
				} else {
					value = new String(bytes, charsetName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static byte[] readFile(final File file) {
		byte[] byteArray = null;
		if (file != null && file.exists()) {
			byte[] temp = new byte[16 * 1024];
			ByteArrayOutputStream output = null;
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(file);
				output = new ByteArrayOutputStream();
				int readLen;
				// Reads 16 KB at a time until end of file.
				while ((readLen = fin.read(temp)) > 0) {
					output.write(temp, 0, readLen);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// An existing empty file yields a zero-length array, not null. If a read fails
			// partway, the bytes read so far are still returned. If opening fails, the result is
			// null.
			if (output != null) {
				byteArray = output.toByteArray();
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return byteArray;
	}

	public static String inputStream2String(InputStream is, String charsetName) {
		String value = null;
		// An empty stream yields null from inputStream2Bytes, so the result is null rather than an
		// empty string.
		byte[] bytes = inputStream2Bytes(is);
		if (bytes != null) {
			value = bytes2String(bytes, charsetName);
		}
		return value;
	}

	/**
	 * Unlike the other stream helpers, this propagates IOException, decodes with the platform
	 * default charset and leaves the stream open.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = is.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();

	}

	public static String convertInputStreamToString(InputStream input) {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		String result = null;
		try {
			int byteLen = 0;
			while (true) {
				byteLen = input.read(buffer);
				// On a read error result stays null. The input is closed in every case.
				if (byteLen == -1) {
					// 当等于-1说明数据已经读完
					result = new String(output.toByteArray());
					break;
				}
				output.write(buffer, 0, byteLen);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static byte[] inputStream2Bytes(final InputStream input) {
		final int BUFFER_BYTE_LEN = 1024;
		byte[] bytes = null;
		byte[] temp = new byte[BUFFER_BYTE_LEN];
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			int readLen = 0;
			// Reading stops when read returns 0 or -1. This method does not close the input.
			while ((readLen = input.read(temp, 0, BUFFER_BYTE_LEN)) > 0) {
				output.write(temp, 0, readLen);
			}
			// Nothing read leaves bytes null.
			if (output.size() > 0) {
				bytes = output.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	public static String bytes2String(byte[] bytes, String charsetName) {
		String value = null;
		try {
			// Returns null for an unsupported charset.
			value = new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static JSONObject inputStream2Json(final InputStream is, String charsetName) {
		JSONObject value = null;
		byte[] bytes = inputStream2Bytes(is);
		// Gives null for an empty stream, an unsupported charset or text that is not a valid JSON
		// object.
		if (bytes != null) {
			try {
				value = new JSONObject(new String(bytes, charsetName));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				value = null;
			} catch (JSONException e) {
				e.printStackTrace();
				value = null;
			}
		}
		return value;
	}

}
