/*
 * Draws a horizontal bar of tabs from bitmaps, each tab with its own image and an optional text
 * label, and reports taps on them to an OnTabSelectedListener. onMeasure splits the width evenly
 * into tabWidth, plus a centring left padding when auto width is on, and both onDraw and
 * onTouchEvent depend on those values. Touches therefore do nothing until a measure pass has run
 * with at least one tab. A press moves selectedIndex to the touched tab at once, and the release
 * either confirms that tab and notifies the listener or puts back the earlier selection.
 */
package com.gardevo.kuaikan.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardevo.util.Logger;
import com.gardevo.kuaikan.framework.MainActivity;

import java.util.Vector;

public class TabView extends View {

	public interface OnTabSelectedListener {
		void onTabSelected(TabView tabView, int which);
	}

	/**
	 * Per-tab record of a label, three images and a state code. getImage treats 0 as normal, 1 as
	 * pressed and 2 as disabled, and disable/restore let a press switch a tab to 2 and later back
	 * again.
	 */
	private final class TabItem {
		private int state;
		private int previousState;

		private String text;

		private Bitmap normalImage;
		private Bitmap pressedImage;
		private Bitmap disabledImage;

		public TabItem() {
			state = 0;
			previousState = 0;

			text = "";

			normalImage = null;
			pressedImage = null;
			disabledImage = null;
		}

		public final void setText(String tabText) {
			text = tabText;
		}

		public final String getText() {
			return text;
		}

		public final void setImages(Bitmap normal, Bitmap pressed, Bitmap disabled) {
			normalImage = normal;
			pressedImage = pressed;
			disabledImage = disabled;
		}

		/**
		 * In state 0 the argument picks the normal (true) or pressed (false) image. States 1 and 2
		 * ignore it, and any other state yields null.
		 */
		final Bitmap getImage(boolean normal) {
			Bitmap image = null;

			switch (state) {
			case 0:
				if (normal) {
					image = normalImage;
				} else {
					image = pressedImage;
				}
				break;

			case 1:
				image = pressedImage;
				break;

			case 2:
				image = disabledImage;
				break;

			default:
				break;
			}

			return image;
		}

		public final int getState() {
			return state;
		}

		public final void restore() {
			state = previousState;
		}

		/**
		 * Saves the state only when not already disabled, so a second call does not overwrite the
		 * saved state with 2.
		 */
		public final void disable() {
			if (state != 2) {
				previousState = state;
				state = 2;
			}
		}
	}

	private Bitmap backgroundBitmap;
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	private Bitmap focusedBitmap;
	private Bitmap indicatorBitmap;

	private Context context;

	private int selectedIndex;

	private Vector<TabItem> tabs;

	private int textBaseline;

	private OnTabSelectedListener listener;

	private boolean autoWidth;

	private boolean touchActive;

	/**
	 * Tab under the finger since ACTION_DOWN, or -1 for none; onDraw gives this tab the focused
	 * slot bitmap.
	 */
	private int pressedIndex;

	/**
	 * Selection saved on ACTION_DOWN so that a release off the tabs can put it back.
	 */
	private int lastSelectedIndex;

	private int divisor;

	/**
	 * Width of one slot, set in onMeasure; it stays 0 until then, which makes touch handling do
	 * nothing.
	 */
	private int tabWidth;

	private int leftPadding;

	private boolean keepSelection;

	/**
	 * Set by the first ACTION_UP or ACTION_CANCEL so that a second one before the next ACTION_DOWN
	 * is ignored.
	 */
	private boolean touchHandled;

	private int normalTextColor;

	private int selectedTextColor;

	private Paint textPaint;
	private Point anchorPoint;

	private Rect backgroundRect;
	private Rect tabRect;
	private Rect textRect;

	private int bottomOffset;

	/**
	 * Slots stop this far short of the bottom, and the indicator starts this far below them.
	 */
	private int gapHeight;

	public TabView(Context context) {
		super(context);
		init(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Selected and touched bitmaps are replaced only for ids above 0, so passing 0 keeps what was
	 * loaded before. With a 100 px background and slot bitmaps 80 and 70 px tall, gapHeight
	 * becomes 100 - 80 = 20; a taller slot bitmap clamps it to 0.
	 */
	public final void setBitmaps(int imgBackgroud, int imgCurrent, int imgTouched) {
		Resources res = getResources();
		backgroundBitmap = BitmapFactory.decodeResource(res, imgBackgroud);

		if (imgCurrent > 0) {
			selectedBitmap = BitmapFactory.decodeResource(res, imgCurrent);
		}
		if (imgTouched > 0) {
			focusedBitmap = BitmapFactory.decodeResource(res, imgTouched);
		}

		if (selectedBitmap != null && normalBitmap != null) {
			gapHeight = backgroundBitmap.getHeight()
					- Math.max(selectedBitmap.getHeight(), normalBitmap.getHeight());
			if (gapHeight < 0) {
				gapHeight = 0;
			}
		}

		indicatorBitmap = null;
		bottomOffset = 0;
	}

	public final void resetTextColors() {
		selectedTextColor = Color.WHITE;
		normalTextColor = Color.LTGRAY;
	}

	public final void enableAutoWidth() {
		autoWidth = true;
	}

	public final void setDivisor(int divisor) {
		this.divisor = divisor;
	}

	/**
	 * Out-of-range indices, including every index while there are no tabs, leave the selection
	 * unchanged.
	 */
	public final void setSelectedIndex(int index) {
		int tabCount;

		if (tabs != null) {
			tabCount = tabs.size();
		} else {
			tabCount = 0;
		}

		if (index >= 0 && index < tabCount) {
			selectedIndex = index;
			invalidate();
		}
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final int getTabCount() {
		int ret = 0;

		if (tabs != null) {
			ret = tabs.size();
		}

		return ret;
	}

	public final void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Both the normal and the pressed image are required, and the disabled one may be null.
	 * Because the normal image is required, the auto-width code can read normalImage widths
	 * directly.
	 */
	public final boolean addTab(Bitmap normal, Bitmap pressed, Bitmap disabled) {
		boolean ret = false;

		if (normal != null && pressed != null) {
			TabItem tab = new TabItem();
			tab.setImages(normal, pressed, disabled);

			if (tabs == null) {
				tabs = new Vector<TabItem>();
			}

			ret = tabs.add(tab);

			invalidate();
		}

		return ret;
	}

	/**
	 * Ignores out-of-range indices and label ids of 0 or below, and resolves the label through the
	 * constructor's Context.
	 */
	public final void setTabText(int index, int labelId) {
		int tabCount;

		if (tabs != null) {
			tabCount = tabs.size();
		} else {
			tabCount = 0;
		}

		if (index >= 0 && index < tabCount) {
			if (labelId > 0) {
				TabItem tab = tabs.elementAt(index);
				if (tab != null) {
					tab.setText(context.getString(labelId));
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int curIndex;

			touchHandled = false;
			touchActive = true;
			lastSelectedIndex = selectedIndex;

			// x is truncated before dividing, so with tabWidth 120, x = 250 gives tab 2. A valid
			// tab is switched to state 2 and becomes both pressed and selected.
			curIndex = tabWidth > 0 ? (int) event.getX() / tabWidth : -1;
			if (updateTabState(curIndex, true)) {
				pressedIndex = curIndex;
				selectedIndex = curIndex;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			boolean inRangeX;
			int which;

			if (!touchHandled) {

				touchHandled = true;

				if (touchActive && tabWidth > 0) {

					int offsetX = (int) event.getX();
					int offsetY = (int) event.getY();

					// A cancelled gesture counts as released outside the view.
					inRangeX = (event.getAction() == MotionEvent.ACTION_UP && offsetX >= 0
							&& offsetX < getWidth());
					Logger.log("Offset X = " + offsetX + ", Offset Y = " + offsetY + ", inside ="
							+ inRangeX);

					// Can reach tabCount when the width leaves a remainder (481 / 4 tabs gives
					// tabWidth 120, x = 480 gives 4). Both branches below reject such an index.
					which = offsetX / tabWidth;
					// This path handles a release on the pressed tab, or anywhere in range when no
					// press was registered. If updateTabState rejects which, neither branch runs,
					// nothing is reset and false is returned.
					if (inRangeX && (pressedIndex < 0 || pressedIndex == which)) {
						if (updateTabState(which, false)) {

							selectedIndex = offsetX / tabWidth;
							pressedIndex = -1;

							if (listener != null) {
								listener.onTabSelected(this, selectedIndex);
							}

							touchActive = false;
							if (!keepSelection) {
								selectedIndex = -1;
							}

							invalidate();
							break;
						}
					} else {

						// This path handles a cancel or a release away from the pressed tab. The
						// pressed tab's state is restored first, and a release on another tab
						// still selects and reports that tab.
						updateTabState(pressedIndex, false);

						pressedIndex = -1;
						touchActive = false;

						if (inRangeX && which < getTabCount()) {
							selectedIndex = which;
							if (listener != null) {
								listener.onTabSelected(this, selectedIndex);
							}
						} else {
							// The press moved the selection; a release off the tabs puts it back.
							selectedIndex = lastSelectedIndex;
						}

						invalidate();
						break;
					}
				}
			}
			// Reached when the gesture was already handled, no press is active or tabWidth is 0;
			// the event is reported as not consumed.
			ret = false;
			break;

		// Moves are consumed but not tracked, so sliding to another tab changes nothing until the
		// release.
		case MotionEvent.ACTION_MOVE:
			break;

		default:
			ret = super.onTouchEvent(event);
			break;
		}

		return ret;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height becomes the background bitmap's height when there is one, and then grows by
		// the indicator's height. The width always takes the spec size, whatever the mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0;

		if (backgroundBitmap != null) {
			height = backgroundBitmap.getHeight();
		}
		if (indicatorBitmap != null) {
			height += indicatorBitmap.getHeight();
		}

		width = MeasureSpec.getSize(widthMeasureSpec);

		int count = getTabCount();

		if (count > 0) {
			// The remainder is dropped: 480 px over 4 tabs gives 120 px slots. With no tabs,
			// tabWidth keeps its previous value.
			tabWidth = width / count;
			anchorPoint.x = tabWidth >> 1;

			Bitmap firstTab;

			if (selectedBitmap != null) {
				firstTab = selectedBitmap;
			} else {
				firstTab = normalBitmap;
			}

			if (firstTab != null) {
				anchorPoint.y = firstTab.getHeight() >> 1;
			} else if (backgroundBitmap != null) {
				anchorPoint.y = backgroundBitmap.getHeight() >> 1;
			}

			int tabCount;

			if (tabs != null) {
				tabCount = tabs.size();
			} else {
				tabCount = 0;
			}

			// Centres the run of natural image widths: four 100 px images in 480 px give
			// totalWidth 400 and leftPadding 40. When the images are wider than the view, the
			// padding is 0.
			if (autoWidth && tabCount > 0) {
				int totalWidth = 0;
				for (int i = 0; i < tabCount; i++) {
					totalWidth += tabs.elementAt(i).normalImage.getWidth();
				}

				if (width > totalWidth) {
					leftPadding = (width - totalWidth) >> 1;
				} else {
					leftPadding = 0;
				}

				anchorPoint.x += leftPadding;
			}
		}

		setMeasuredDimension(width, height);
	}


	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int tabCount, i;
		int width = getWidth();
		int height = getHeight() - bottomOffset;

		if (backgroundRect == null) {
			return;
		}

		backgroundRect.top = 0;
		backgroundRect.left = 0;
		backgroundRect.right = width;
		backgroundRect.bottom = height;

		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
		}

		tabCount = getTabCount();

		if (tabCount > 0) {
			// The slot rect is allocated once and reused on each frame.
			if (tabRect == null) {
				tabRect = new Rect(backgroundRect.left, backgroundRect.top, backgroundRect.left
						+ tabWidth, backgroundRect.bottom - gapHeight);
			} else {
				tabRect.left = backgroundRect.left;
				tabRect.top = backgroundRect.top;
				tabRect.right = backgroundRect.left + tabWidth;
				tabRect.bottom = backgroundRect.bottom - gapHeight;
			}

			// Slots are laid side by side from leftPadding. Each slot is tabWidth wide, or as wide
			// as its tab's normal image when auto width is on.
			int tabLeft = backgroundRect.left + leftPadding;
			for (i = 0; i < tabCount; i++) {
				Bitmap icon;
				boolean selected, touched;
				int tabLabelWidth = tabWidth;

				if (autoWidth) {
					tabLabelWidth = tabs.elementAt(i).normalImage.getWidth();
				}

				tabRect.left = tabLeft;
				tabRect.right = tabRect.left + tabLabelWidth;
				tabLeft = tabRect.right;

				selected = (i == selectedIndex);
				touched = (pressedIndex >= 0 && pressedIndex == i);

				if (touched) {
					icon = focusedBitmap;
				} else if (selected) {
					icon = selectedBitmap;
				} else {
					icon = normalBitmap;
				}

				// A narrower slot bitmap is centred by shrinking the rect on both sides (slot 120
				// and bitmap 80 give 20 px each side), and its height is stretched to fit. The tab
				// image is then centred in this shrunk rect.
				if (icon != null) {
					tabLabelWidth = icon.getWidth();
					int offsetX = tabRect.right - tabRect.left - tabLabelWidth;
					if (offsetX > 0) {
						tabRect.left += (offsetX >> 1);
						tabRect.right -= (offsetX >> 1);
					}

					canvas.drawBitmap(icon, null, tabRect, null);
				}

				TabItem tab = tabs.elementAt(i);
				if (tab != null) {
					int offset;
					// In state 0 the selected tab shows its pressed image. A tab in state 2 with no
					// disabled image shows none; its label is placed as under its normal image.
					Bitmap tabIcon = tab.getImage(!selected);
					Bitmap tabFrame = (tabIcon != null) ? tabIcon : tab.normalImage;
					if (tabFrame != null) {
						tabLabelWidth = tabFrame.getWidth();
						int tabLabelHeight = tabFrame.getHeight();

						// A 60 px tall image with divisor 4 is raised 15 px above centre; values
						// of 1 or less leave it centred.
						if (divisor > 1) {
							offset = tabLabelHeight / divisor;
						} else {
							offset = 0;
						}

						if (textRect == null) {
							textRect = new Rect();
						}

						textRect.left = tabRect.left + ((tabRect.width() - tabLabelWidth) >> 1);
						textRect.top = tabRect.top + ((tabRect.height() - tabLabelHeight) >> 1)
								- offset;
						textRect.right = textRect.left + tabLabelWidth;
						textRect.bottom = textRect.top + tabLabelHeight;
						if (tabIcon != null) {
							canvas.drawBitmap(tabIcon, null, textRect, null);
						}
					}

					if (textPaint != null) {
						String tabText = tab.getText();

						if (tabText != null && tabText.length() > 0) {

							if (!selected && !touched) {
								textPaint.setColor(normalTextColor);
							} else {
								textPaint.setColor(selectedTextColor);
							}

							// Replaces init's text size on every draw, using thresholds on
							// MainActivity.a: 30 at 3.0 or more, 24 at 2.0 or more, and 18
							// otherwise.
							if (MainActivity.a >= 3.0f) {
								textPaint.setTextSize(15 * 2);
							} else if (MainActivity.a >= 2.0f) {
								textPaint.setTextSize(12 * 2);
							} else {
								textPaint.setTextSize(9 * 2);
							}

							// textBaseline comes from init's font size, not the size just set. The
							// label is centred on the image box with its baseline 1.2 times that
							// value below the box, so 7 gives (int) 8.4 = 8 px.
							offset = (int) (textBaseline * 1.2);
							canvas.drawText(tabText, (textRect.left + textRect.right) / 2,
									textRect.bottom + offset, textPaint);
						}
					}
				}
			}

			// The indicator is placed in the selected slot counted from the left edge, ignoring
			// leftPadding, and starts at the drawing height. It is centred when narrower than
			// tabWidth; otherwise offsetX clamps to 0 and the indicator is squeezed to the slot
			// width.
			if (indicatorBitmap != null) {
				tabRect.left = backgroundRect.left + selectedIndex * tabWidth;
				tabRect.right = tabRect.left + tabWidth;
				tabRect.bottom += gapHeight;
				tabRect.top = tabRect.bottom;
				tabRect.bottom += indicatorBitmap.getHeight();

				int tabLabelWidth = indicatorBitmap.getWidth();
				int offsetX = (tabRect.width() - tabLabelWidth) >> 1;
				if (offsetX < 0) {
					offsetX = 0;
				}
				tabRect.left += offsetX;
				tabRect.right -= offsetX;

				canvas.drawBitmap(indicatorBitmap, null, tabRect, null);
			}

		}
	}

	/**
	 * Returns false for an index outside the tabs (including -1) and for a tab in state 1.
	 * Otherwise a press moves the tab to state 2 and a release restores it, so a held tab draws
	 * its disabled image.
	 */
	private boolean updateTabState(int tabIndex, boolean down) {
		boolean ret = false;
		int tabCount = 0;

		if (tabs != null) {
			tabCount = tabs.size();
		}

		if (tabIndex >= 0 && tabIndex < tabCount) {
			TabItem tab = tabs.elementAt(tabIndex);
			if (tab != null) {
				ret = (1 != tab.getState());
				if (ret) {
					if (down) {
						tab.disable();
					} else {
						tab.restore();
					}
				}
			}
		}

		return ret;
	}

	/**
	 * The defaults are: first tab selected, no tab pressed, selection kept after release, black
	 * and white label colours, and centred anti-aliased text at 18 px per density unit.
	 */
	private void init(Context context) {
		this.context = context;

		backgroundBitmap = null;
		selectedBitmap = null;
		normalBitmap = null;
		focusedBitmap = null;
		indicatorBitmap = null;

		tabs = null;

		selectedIndex = 0;
		pressedIndex = -1;
		touchActive = false;

		tabWidth = 0;
		leftPadding = 0;
		divisor = 0;
		bottomOffset = 0;
		gapHeight = 0;

		listener = null;
		keepSelection = true;
		autoWidth = false;

		normalTextColor = Color.BLACK;
		selectedTextColor = Color.WHITE;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		float scaledDensity = getContext().getResources().getDisplayMetrics().density;
		textPaint.setTextSize(18 * scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);

		anchorPoint = new Point(0, 0);

		backgroundRect = new Rect(0, 0, 0, 0);
		tabRect = null;
		textRect = null;

		Paint.FontMetricsInt fontInfo = textPaint.getFontMetricsInt();
		// One and a half descents of this initial font, so a descent of 5 gives 5 + 2 = 7.
		textBaseline = fontInfo.descent + (fontInfo.descent >> 1);

		setFocusable(true);
	}
}
