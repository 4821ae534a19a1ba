package com.gardevo.kuaikan.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {
	public static final String TAG = ImageLoaderUtil.class.getSimpleName();

	/** Shared image loader. */
	private static d_2 imageLoader = null;
	/** Default display options. */
	private static c_2 displayOptions = null;
	private static FadeInListener fadeListener = null;

	/**
	 * Built once on first use. Returns null while no app context is set. Tasks run LIFO and images
	 * are cached in the images dir.
	 */
	public static d_2 getImageLoader() {
		if (imageLoader == null) {
			Context context = AppContextHolder.getAppContext();
			if (context != null) {
				if (imageLoader == null) {
					// 需要初始化
					File cacheDir = CacheDirUtil.getImagesCacheDir();
					e_2 config = new e_2.a_2(context)
					.b()
					.c()
					.d()
					.a(new com.c.a.a.a.b.c())
					.a()
					.a(com.c.a.b.a.g.LIFO)
					.a(new com.c.a.a.a.a.b(cacheDir))
					.e();
					imageLoader = d_2.a();
					imageLoader.a(config);
				}
			}
		}

		return imageLoader;
	}

	/**
	 * Built once; the same options object is shared by all callers.
	 */
	public static c_2 getDisplayOptions() {
		if (displayOptions == null) {
			displayOptions = new c_2.a_2()
			.a()
			.b()
			.c()
			.d()
			.f();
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
	public static final class FadeInListener extends com.c.a.b.f.c {
		/**
		 * Static, so it is shared by all listeners and synchronized for callbacks from several
		 * threads. It only grows, so each uri fades once per process.
		 */
		static final List<String> fadedUris = Collections.synchronizedList(new LinkedList<String>());

		FadeInListener() {}

		@Override
		public final void a(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				// view must be an ImageView.
				ImageView imageView = (ImageView) view;
				boolean notDisplayed = !fadedUris.contains(imageUri);
				if (notDisplayed) {
					// 500 ms fade; later loads of the same uri show at once.
					com.c.a.b.c.b.a(imageView, 500);	// 渐变起来。
					fadedUris.add(imageUri);
				}
			}
		}
	}

}
