package com.gardevo.kuaikan.util2;

import android.content.Context;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.util.DirectoryUtil;

import java.io.File;

public final class CacheDirUtil {
	
	/** Get the DirectoryUtil object, init it if needed. */
	public static DirectoryUtil getDirectoryUtil() {
		// Initialised on first use from the app context, which must already be set or getString
		// fails.
		DirectoryUtil instance = DirectoryUtil.getInstance();
		if (instance == null) {
			Context context = AppContextHolder.getAppContext();
			String dir_name = context.getString(R.string.new_dir_name);
			instance = DirectoryUtil.initInstance(context, dir_name);
		}
		return instance;
	}

	/** Get the dir where to save the download file.
	 * @return path of the "download" cache dir, ending with "/".
	 */
	public static String getDownloadDirPath() {
		File cacheDir = CacheDirUtil.getDirectoryUtil().getDiskCacheDir("download");
		// The trailing "/" lets callers append a file name directly.
		return new StringBuilder(cacheDir.getAbsolutePath()).append("/").toString();
	}

	/** Get the dir to cache the images. */
	public static File getImagesCacheDir() {
		return CacheDirUtil.getDirectoryUtil().getDiskCacheDir("images");
	}

	public static File getShelfCacheDir() {
		// The subdir name is used as given for the folder on disk.
		return CacheDirUtil.getDirectoryUtil().getDiskCacheDir("书架");
	}
}
