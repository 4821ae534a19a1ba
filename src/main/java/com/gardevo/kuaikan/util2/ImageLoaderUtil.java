/*
 * Lazily builds shared Universal Image Loader state: one loader over the app's images cache dir,
 * default display options, and one fade-in listener. The loader stays null until AppContextHolder
 * holds a context, so callers must handle a null result. The listener fades each uri's image only
 * on its first successful load in the process.
 */
package com.gardevo.kuaikan.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {
	public static final String TAG = ImageLoaderUtil.class.getSimpleName();

	/** Shared image loader. */
	private static ImageLoader imageLoader = null;
	/** Default display options. */
	private static DisplayImageOptions displayOptions = null;
	private static FadeInListener fadeListener = null;

	public static ImageLoader getImageLoader() {
		// With no context yet, nothing is built and null is returned; a later call tries again.
		if (imageLoader == null) {
			Context context = AppContextHolder.getAppContext();
			if (context != null) {
				if (imageLoader == null) {
					// 需要初始化
					File cacheDir = CacheDirUtil.getImagesCacheDir();
					// Three low-priority threads, newest requests first, one cached size per image
					// with decodes capped at 480x800, and an unbounded disk cache with md5 file
					// names.
					ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.memoryCacheExtraOptions(480, 800)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCache(new UnlimitedDiskCache(cacheDir))
					.build();
					imageLoader = ImageLoader.getInstance();
					imageLoader.init(config);
				}
			}
		}

		return imageLoader;
	}

	public static DisplayImageOptions getDisplayOptions() {
		if (displayOptions == null) {
			// RGB_565 stores 2 bytes per pixel instead of 4, dropping alpha to halve bitmap
			// memory.
			displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();
		}
		return displayOptions;
	}

	public static FadeInListener getFadeListener() {
		if (fadeListener == null) {
			fadeListener = new FadeInListener();
		}
		return fadeListener;
	}

	/** Fades an image in the first time its uri is loaded. */
	public static final class FadeInListener extends SimpleImageLoadingListener {
		/**
		 * Static, so every listener shares it; this class never removes entries, so it grows with
		 * each distinct uri.
		 */
		static final List<String> fadedUris = Collections.synchronizedList(new LinkedList<String>());

		FadeInListener() {}

		@Override
		public final void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				// The view must be an ImageView, or this cast throws.
				ImageView imageView = (ImageView) view;
				boolean notDisplayed = !fadedUris.contains(imageUri);
				if (notDisplayed) {
					// Fades in over 500 ms, then records the uri so later loads show without the
					// fade.
					FadeInBitmapDisplayer.animate(imageView, 500);	// 渐变起来。
					fadedUris.add(imageUri);
				}
			}
		}
	}

}
