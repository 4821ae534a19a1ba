/*
 * Size arithmetic for decoding images: a target size taken from the view or a maximum, a sample
 * size for decoding a large source, and a scale factor for the final bitmap. All sizes are
 * ImageSize values. The only shared state is the GL limit in maxBitmapSize, which is set once.
 */
package com.nostra13.universalimageloader.utils;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Computes target sizes, sample sizes and scales for decoding images.
 */
public final class ImageSizeUtils {
	/**
	 * Shared limit for sample sizing, filled once from the GL_MAX_TEXTURE_SIZE query when the
	 * class loads.
	 */
	private static ImageSize maxBitmapSize;
	
	static {
		int[] maxTextureSize = new int[1];
	    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
	    // The 2048 floor keeps the limit positive even if the query leaves the array at 0, so the
	    // divisions in computeMinImageSampleSize never divide by zero.
	    int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);
	    maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
	}

    /**
     * Each dimension falls back on its own to maxImageSize when the view reports zero or less.
     */
    public static ImageSize defineTargetSizeForView(ImageAware imageAware, ImageSize maxImageSize) {
        // Example: a view that reports 0x300, with a 480x800 maximum, gives 480x300.
        int width = imageAware.getWidth();
        if (width <= 0) width = maxImageSize.getWidth();

        int height = imageAware.getHeight();
        if (height <= 0) height = maxImageSize.getHeight();

        return new ImageSize(width, height);
    }

    /**
     * Computes minimal sample size so the result image size won't exceed the max acceptable OpenGL
     * texture size
     */
    public static int computeMinImageSampleSize(ImageSize imageSize) {
        final int targetWidth = imageSize.getWidth();
        final int targetHeight = imageSize.getHeight();
        final int maxWidth = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();
        // Example: target 5000x3000 with limit 2048 gives ceil(2.44)=3 and ceil(1.46)=2, so 3.
        final int widthScale = (int) Math.ceil((float) targetWidth / maxWidth);
        final int heightScale = (int) Math.ceil((float) targetHeight / maxHeight);
        return Math.max(widthScale, heightScale);
    }

    /**
     * Computes sample size for decoding an image of srcSize into targetSize
     */
    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean downsampling) {
    	final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();
        // Integer division: a target width or height of 0 throws ArithmeticException.
        final int widthScale = srcWidth / targetWidth;
        final int heightScale = srcHeight / targetHeight;
    	
        int scale = 1;
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (downsampling) {
                    // For the 1000x800 example, one halving gives 500x400; a second would give
                    // 250x200, which meets neither side, so the result is 2.
                    int halfWidth = srcWidth;
                    int halfHeight = srcHeight;
                    scale = 1;
                    // Halves while either half still meets the target, so the result is a power of
                    // two. Example: src 1200x400, target 300x300 gives 4 here but 1 for CROP.
                    while (halfWidth / 2 >= targetWidth || halfHeight / 2 >= targetHeight) { // ||
                        halfWidth /= 2;
                        halfHeight /= 2;
                        scale *= 2;
                    }
                } else {
                    // The larger ratio, so the decoded image fits the target on both sides; the
                    // example gives 3.
                    scale = Math.max(widthScale, heightScale); // max
                }
                break;
            case CROP:
                if (downsampling) {
                    // For the example, 500x400 still meets 300x300 on both sides but 250x200 does
                    // not, so the result is 2.
                    int halfWidth = srcWidth;
                    int halfHeight = srcHeight;
                    scale = 1;
                    // Both halves must still meet the target, so neither side drops below it.
                    while (halfWidth / 2 >= targetWidth && halfHeight / 2 >= targetHeight) { // &&
                        halfWidth /= 2;
                        halfHeight /= 2;
                        scale *= 2;
                    }
                } else {
                    // The smaller ratio, so both sides stay at least as large as the target; the
                    // example gives 2.
                    scale = Math.min(widthScale, heightScale); // min
                }
                break;
            default:
                break;
        }

        // A source smaller than the target gives a ratio of 0 in the non-downsampling branches.
        // That ratio, and any other scale type, ends up as 1.
        return scale > 0 ? scale : 1;
    }

    /**
     * Returns the factor from source to destination size. Example: src 1000x500, target 200x200,
     * FIT_INSIDE gives dest 200x100 and scale 0.2.
     */
    public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();
        // Float ratios keep fractional scales; a target side of 0 gives an infinite ratio rather
        // than an exception.
        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;

        int destWidth;
        int destHeight;
        // Picks the side that fills the target: FIT_INSIDE matches the side with the larger ratio,
        // CROP the side with the smaller one, and the other side keeps the source's aspect ratio.
        // CROP example: src 1000x500 with target 200x200 gives ratios 5 and 2.5, so the height is
        // matched, dest is 400x200 and the scale is 0.4.
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) || (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
            destWidth = targetWidth;
            destHeight = (int) (srcHeight / widthScale);
        } else {
            destWidth = (int) (srcWidth / heightScale);
            destHeight = targetHeight;
        }
        
        float scale = 1;
        // && binds tighter than ||. Without stretch, the scale is changed only when shrinking both
        // sides. With stretch, it changes whenever both sides differ.
        if (!stretch && destWidth < srcWidth && destHeight < srcHeight || stretch && destWidth != srcWidth && destHeight != srcHeight) {
            // Width alone sets the factor; both dest sides come from the same ratio, so using
            // height would give nearly the same value.
            scale = (float) destWidth / srcWidth;
        }
        return scale;
    }
}
