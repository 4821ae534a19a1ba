/*
 * Draws the current page bitmap and, during a flip, moves it against the back bitmap by a progress
 * from 0 to 1. A flip starts from a volume key, a side tap or a horizontal drag, but only after
 * the listener's onKeyPageTurn agrees. It then animates progress to 1, or ends at once in the
 * no-animation mode. finishFlip reports onPageFlipped and clears the flip, so the front bitmap
 * alone is drawn until setBitmaps changes it.
 */
package com.gardevo.kuaikan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 阅读页视图：显示PageRenderer画好的当前页(front)，翻页时与下一页/上一页(back)一起按翻页模式移动。
 * 点击左侧三分之一翻到上一页，右侧三分之一翻到下一页，中间通知onCenterTapped；横向拖动按方向翻页。
 */
public class PageView extends View {
	/** 翻页模式，与R.array.read_flipper_mode_labels的顺序一致 */
	private static final int FLIP_MODE_COVER = 0; //覆盖
	private static final int FLIP_MODE_SLIDE = 1; //平移
	private static final int FLIP_MODE_NONE = 2; //无动画

	public interface PageViewListener {
		void onPageSizeChanged(int width, int height);

		/**
		 * 开始翻页(flag 1:上一页; 2:下一页)，返回back是否已画好可翻过去
		 */
		boolean onKeyPageTurn(int flag);

		void onCenterTapped();

		/**
		 * 翻页动画结束
		 */
		void onPageFlipped(int flag);
	}

	private PageViewListener listener = null;
	private Bitmap frontBitmap = null;
	private Bitmap backBitmap = null;
	private int flipMode = FLIP_MODE_COVER;

	/**
	 * 1 is the previous page and 2 the next, the same flags passed to the listener.
	 */
	private int turningFlag = 0; //正在翻的方向，0为没有翻页
	private float progress = 0; //翻页进度0~1
	private ValueAnimator animator = null;

	/**
	 * False when the press began during a flip, so that whole gesture is ignored.
	 */
	private boolean touching = false; //收到了按下事件
	private boolean dragging = false;
	private float downX = 0;
	private final int touchSlop;

	public PageView(Context context) {
		this(context, null);
	}

	public PageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(PageViewListener listener) {
		this.listener = listener;
	}

	public void setBitmaps(Bitmap front, Bitmap back) {
		frontBitmap = front;
		backBitmap = back;
		invalidate();
	}

	public void setFlipMode(int mode) {
		// The value is not checked: anything other than 1 or 2 draws and animates as cover.
		flipMode = mode;
	}

	/**
	 * 停止翻页，显示当前页
	 */
	public void reset() {
		if (animator != null) {
			// Listeners go first because cancelling a ValueAnimator also calls onAnimationEnd,
			// which would finish the flip and report onPageFlipped.
			animator.removeAllListeners();
			animator.cancel();
			animator = null;
		}
		turningFlag = 0;
		progress = 0;
		touching = false;
		dragging = false;
		invalidate();
	}

	/**
	 * 释放两页的位图
	 */
	public void release() {
		reset();
		if (frontBitmap != null) frontBitmap.recycle();
		if (backBitmap != null) backBitmap.recycle();
		frontBitmap = null;
		backBitmap = null;
	}

	/**
	 * 音量下键翻到下一页，音量上键翻到上一页
	 */
	public void handleKey(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			turn(2);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			turn(1);
		}
	}

	private void turn(int flag) {
		// Only one flip runs at a time, and only when the listener confirms the back page is
		// ready.
		if (turningFlag == 0 && listener != null && listener.onKeyPageTurn(flag)) {
			startFlip(flag);
		}
	}

	private void startFlip(int flag) {
		turningFlag = flag;
		if (flipMode == FLIP_MODE_NONE) {
			finishFlip();
			return;
		}
		// Starting from the current progress lets a drag carry on smoothly, and the duration
		// shrinks in proportion: from 0.25, 225 ms of the 300 remain.
		animator = ValueAnimator.ofFloat(progress, 1f);
		animator.setDuration((long) (300 * (1f - progress)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				finishFlip();
			}
		});
		animator.start();
	}

	private void finishFlip() {
		int flag = turningFlag;
		// Flag and progress are cleared before the callback, so a listener may start the next flip
		// from inside onPageFlipped.
		turningFlag = 0;
		progress = 0;
		if (listener != null) listener.onPageFlipped(flag);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = turningFlag == 0;
			dragging = false;
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				float dx = event.getX() - downX;
				// The direction is fixed once the finger passes the touch slop: leftward means
				// next (2) and rightward previous (1). Later movement only changes the amount.
				if (!dragging && Math.abs(dx) > touchSlop) {
					dragging = true;
					int flag = dx < 0 ? 2 : 1;
					// If the listener refuses, the flag stays 0: the drag moves nothing, and its
					// release turns no page and counts as no tap.
					if (listener != null && listener.onKeyPageTurn(flag)) turningFlag = flag;
				}
				if (dragging && turningFlag != 0 && getWidth() > 0) {
					// Progress is the share of the width dragged, capped at 1: 270 px on a 1080 px
					// view gives 0.25.
					progress = Math.min(1f, Math.abs(dx) / getWidth());
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (touching) {
				touching = false;
				if (dragging) {
					// Any drag that started a flip completes it on release.
					if (turningFlag != 0) startFlip(turningFlag);
				} else {
					float x = event.getX();
					// Example on a 1080 px width: below 360 turns back, above 720 turns forward,
					// and anything between is a center tap.
					if (x < getWidth() / 3f) {
						turn(1);
					} else if (x > getWidth() * 2f / 3f) {
						turn(2);
					} else if (listener != null) {
						listener.onCenterTapped();
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// A cancelled gesture still completes a drag flip, but a press without a drag does
			// nothing.
			if (dragging && turningFlag != 0) startFlip(turningFlag);
			return true;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && w > 0 && h > 0) {
			listener.onPageSizeChanged(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frontBitmap == null || frontBitmap.isRecycled()) return;
		// While idle, or without a usable back page, only the front is drawn at the origin.
		if (turningFlag == 0 || backBitmap == null || backBitmap.isRecycled()) {
			canvas.drawBitmap(frontBitmap, 0, 0, null);
			return;
		}
		float width = getWidth();
		// Example: at progress 0.5 on a 1080 px view, d is 540.
		float d = progress * width;
		// Slide moves both pages; every other mode uses the cover layout, including the
		// no-animation mode during a drag.
		if (flipMode == FLIP_MODE_SLIDE) {
			if (turningFlag == 2) { //当前页左移，下一页从右边跟进
				// Continuing the example, the front spans -540 to 540 and the back spans 540 to
				// 1620.
				canvas.drawBitmap(frontBitmap, -d, 0, null);
				canvas.drawBitmap(backBitmap, width - d, 0, null);
			} else { //上一页从左边进入，当前页右移
				canvas.drawBitmap(backBitmap, d - width, 0, null);
				canvas.drawBitmap(frontBitmap, d, 0, null);
			}
		} else {
			if (turningFlag == 2) { //当前页移开，露出下一页
				canvas.drawBitmap(backBitmap, 0, 0, null);
				canvas.drawBitmap(frontBitmap, -d, 0, null);
			} else { //上一页从左边盖上来
				canvas.drawBitmap(frontBitmap, 0, 0, null);
				// The previous page is drawn on top, moving from -width to 0.
				canvas.drawBitmap(backBitmap, d - width, 0, null);
			}
		}
	}
}
