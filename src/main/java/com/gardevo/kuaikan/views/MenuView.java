/*
 * Draws a menu of icon items laid out in rows, driven by touch and D-pad keys, with each row's
 * width split evenly among its items. Items are stored in the order they were added. Each measure
 * pass regroups them into MenuRow records by row index, counting the items and keeping the tallest
 * icon, and those records drive drawing, hit testing and key movement. selectedIndex indexes the
 * item list, and the index arithmetic in touch and key handling treats the items as stored row by
 * row, starting with row 0. XML attributes set the background, the selection highlight and the
 * colours, after init has built the paints.
 */
package com.gardevo.kuaikan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gardevo.kuaikan.R;

import java.util.Vector;

/**
 * 一个实现菜单的 View
 *
 */
public class MenuView extends View {
    /**
     * Type of the listener field; it declares no methods.
     */
    public interface MenuListener {

    }
    
	/**
	 * Rebuilds the rows from the items and reports the full offered width. The height is
	 * textHeight/2 plus, for each row, its icon height + textHeight/2 + textHeight. With
	 * textHeight 24 and rows whose icons are 48 and 40, that is 12 + 84 + 76 = 172. Only when
	 * there are no rows and a background exists does the background's height win.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 获取最大宽度
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

		// 按分组统计
		if (rows != null) rows.clear();
		for (MenuItem item : items) {
			int height = (item.icon != null ? item.icon.getHeight() : 0);
			if (null == rows) {
				rows = new Vector<MenuRow>();
			}

			// 插入分组
			boolean found = false;
			int count = rows.size();
			for (int i = 0; i < count; ++i) {
				MenuRow row = rows.elementAt(i);
				if (row.group == item.rowIndex) {
					row.itemCount ++;
					// The row keeps the tallest icon height among its items.
					if (height >= row.itemHeight) row.itemHeight = height;
					found = true;
					break;
				}
			}

			// 插入新分组
			if (!found) {
				MenuRow row = new MenuRow(item.rowIndex);
				row.itemHeight = height;
				// The new row is inserted at position rowIndex, so a row's place in rows equals
				// its group number when row indexes first appear as 0, 1, 2 in turn.
				rows.insertElementAt(row, item.rowIndex);
			}
		}

		// 获取行数
		int rowCount = 0;
		if (rows != null) {
			rowCount = rows.size();
		}

		// 计算单元格宽度
		if (rowCount > 0) {
			for (MenuRow row : rows) {
				if (row.itemCount > 0) {
					// Integer division drops the remainder: 480 px over 7 items gives 68 px each,
					// with 4 px left over.
					row.itemWidth = maxWidth / row.itemCount;
				}
			}
		}

		int actualHeight = 0;
		MeasureSpec.getSize(heightMeasureSpec);

		if (rowCount > 0 || null == background) {

			int textSpan = textHeight >> 1;
			actualHeight = textSpan;

			for (int i = 0; i < rowCount; ++i) {
				MenuRow row = rows.elementAt(i);
				actualHeight += (row.itemHeight + textSpan + textHeight);
			}

		} else {
			// 显示背景
			actualHeight = background.getHeight();
		}

		setMeasuredDimension(maxWidth, actualHeight);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 获取行数
		int rowCount = 0;
		if (rows != null) {
			rowCount = rows.size();
		}

		if (rowCount > 0) {
			int width = getWidth(), height = getHeight();
			drawRect.top = drawRect.left = 0;
			drawRect.right = width;
			drawRect.bottom = height;

			// The background bitmap is stretched over the whole view before the rows are drawn.
			if (null != background) {
				canvas.drawBitmap(background, null, drawRect, null);
			}

			// Each row gets an equal share of the actual height, not its measured icon height.
			int rowHeight = height / rowCount;
			for (int row = 0; row < rowCount; ++ row) {
				MenuRow menuRow = rows.elementAt(row);
				drawRect.bottom = drawRect.top + rowHeight;
				drawMenuRow(canvas, drawRect, menuRow);
				// Each row except the first gets a divider on its top edge, drawn after the row's
				// content so it stays visible.
				if (null != dividerPaint && row > 0) {
					canvas.drawLine(drawRect.left, drawRect.top, drawRect.right, drawRect.top, dividerPaint);
				}
				drawRect.top += rowHeight;
			}
		}
	}

	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MenuView);
			if (attributes != null) {
				// A resource id of 0 means not set.
				int resourceId = attributes.getResourceId(R.styleable.MenuView_menuBackground, 0);
				if (resourceId > 0) {
					background = BitmapFactory.decodeResource(getResources(), resourceId);
				}
				
				resourceId = attributes.getResourceId(R.styleable.MenuView_menuSelectedIcon, 0);
				if (resourceId > 0) {
					iconSelected = BitmapFactory.decodeResource(getResources(), resourceId);
				}
				
				// When the attribute is absent, the text stays opaque white and the divider grey,
				// matching init.
				int textColor = attributes.getColor(R.styleable.MenuView_menuTextColor, 0xffffffff);
				if (textPaint != null) {
					textPaint.setColor(textColor);
				}
				
				int dividerColor = attributes.getColor(R.styleable.MenuView_menuDividerColor, 0xff888888);
				if (dividerPaint != null) {
					dividerPaint.setColor(dividerColor);
				}
			}
		}
	}

	/**
	 * Resets all state, with selectedIndex -1 meaning nothing is selected; the view is made
	 * focusable so it can receive D-pad keys.
	 */
	private void init() {
		listener = null;
		items = new Vector<MenuView.MenuItem>();
		rows = null;
		selectedIndex = -1;
		pressed = false;
		background = null;
		iconSelected = null;
		drawRect = new Rect(0, 0, 0, 0);
		itemRect = new Rect(0, 0, 0, 0);
		iconRect = new Rect(0, 0, 0, 0);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffffffff);
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Scaling by density converts 18 dp to pixels, for example 27 px at density 1.5.
		textPaint.setTextSize(18 * dm.density);	// 18dp

		textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// textHeight is the full line height from ascent to descent, rounded up; measuring,
		// drawing and icon centring all use it.
		textHeight = (int)Math.ceil(fm.descent - fm.ascent);
		dividerPaint = new Paint();
		dividerPaint.setColor(0xff888888);
		setFocusable(true);
	}

	public MenuView(Context context) {
		super(context);
		init();
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// init must run first, because applyAttributes recolors the paints it creates.
		applyAttributes(attrs);
	}

	public MenuView(Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		applyAttributes(attrs);
	}

	public final void setOnMenuListener(MenuListener l) {
		listener = l;
	}
	
	/**
	 * Returns false for a negative row or an id already present. A title or icon resource id of 0
	 * or less leaves the title empty or the icon null.
	 */
	public final boolean addItem(int rowIndex, int id, int titleResId, int iconResId) {
		if (rowIndex < 0) return false;

		int index = 0, count = (items != null ? items.size() : 0);
		for (index =0; index < count; ++index) {
			MenuItem item = items.elementAt(index);
			if (item.id == id) {
				return false;
			}
		}

		String title = "";
		if (titleResId > 0) {
			title = getContext().getString(titleResId);
		}
		Bitmap icon = null;
		if (iconResId > 0) {
			icon = BitmapFactory.decodeResource(getResources(), iconResId);
		}
		MenuItem item = new MenuItem(rowIndex, id, title, icon);
		// The rows are counted again at the next measure.
		requestLayout();
		// Vector.add returns true, so true here means the item was added.
		return items.add(item);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Hiding the menu clears the selection, so it is gone when the menu is shown again.
		switch (visibility) {
		case View.INVISIBLE:
		case View.GONE:
			selectedIndex = -1;
			break;
		}
		
		super.setVisibility(visibility);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int count = 0;
		boolean consumed = false, refresh = false;
		if (items != null) {
			count = items.size();
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left only moves an existing selection and wraps from the first item to the last.
			if (selectedIndex >= 0) {
				selectedIndex --;
				if (selectedIndex < 0) {
					selectedIndex = count - 1;
				}
				refresh = true;
				consumed = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (count > 0) {
				// With nothing selected (-1), Right selects item 0; otherwise it wraps, so with 5
				// items, index 4 goes to 0.
				selectedIndex = (selectedIndex + 1) % count;
				refresh = true;
				consumed = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			if (selectedIndex >= 0 && selectedIndex < count) {
				final MenuItem item = items.elementAt(selectedIndex);
				// Up moves back by the current row's item count and stops at 0. On row 0 nothing
				// moves, but the key is still consumed. With rows of 4 and 3 items, index 5 on row
				// 1 moves to 2.
				if (item != null && item.rowIndex > 0) {
					int rowCount = 0;
					if (rows != null) {
						rowCount = rows.size();
					}

					if (item.rowIndex >= 0 && item.rowIndex < rowCount) {
						MenuRow row = rows.elementAt(item.rowIndex);
						if (row != null) {
							int oldValue = selectedIndex;
							selectedIndex -= row.itemCount;
							if (selectedIndex < 0) selectedIndex = 0;
							if (oldValue != selectedIndex) refresh = true;
						}
					}
				}
				consumed = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (selectedIndex < 0) {
				selectedIndex = 0;
				refresh = true;
				consumed = true;
			} else if (count > 0 && selectedIndex < count) {
				final MenuItem item = items.elementAt(selectedIndex);
				// Down moves forward by the current row's item count and stops at the last item;
				// on the last row nothing moves. With rows of 4 and 3 items, index 1 goes to 5.
				// This step reads rows as built by a measure pass.
				if (item != null && item.rowIndex < rows.size() - 1) {
					MenuRow row = rows.elementAt(item.rowIndex);
					if (row != null) {
						int oldValue = selectedIndex;
						selectedIndex += row.itemCount;
						if (selectedIndex >= count) selectedIndex = count - 1;
						if (oldValue != selectedIndex) refresh = true;
					}
				}
				consumed = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (listener != null && selectedIndex >=0 ) {
				final MenuItem item = items.elementAt(selectedIndex);
				int id = item.id;
			}
			// Center always clears the selection and consumes the key.
			selectedIndex = -1;
			refresh = true;
			consumed = true;
			break;
		}

		if (consumed) {
			if (refresh) {
				invalidate();
			}
		} else {
			// Keys not handled above go to View's default handling.
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		boolean consumed = false;
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 判断触摸点是否为窗口
			boolean bWinPressed = false;
			int motionX = (int)motionEvent.getX();
			int motionY = (int)motionEvent.getY();
			// The bounds check is inclusive, so a touch on the right or bottom edge still counts
			// as inside.
			if (motionX >= 0 && motionX <= getWidth() &&
				motionY >= 0 && motionY <= getHeight()) {
				bWinPressed = true;
			}

			if (bWinPressed) {
				// With no rows, DOWN returns false, so this view gets no further events from that
				// gesture.
				int rowCount = (rows != null ? rows.size() : 0);
				if (rowCount > 0) {
					// pressed is set only when a row exists, so UP is handled only for presses
					// that landed on the menu.
					pressed = true;

					int rowHeight = getHeight() / rowCount;
					int row = 0, index = 0;
					int ex = (int)motionEvent.getX(), 
						ey = (int)motionEvent.getY();
					consumed = true;

					// With height 200 and two rows, rowHeight is 100, so y 150 gives row 1. If row
					// 0 holds 4 items and row 1 holds three items 160 px wide, x 350 gives column
					// 2 and selectedIndex 4 + 2 = 6.
					row = ey / rowHeight;
					if (row >= rowCount) {
						row = rowCount - 1;
					}

					index = 0;
					for (int i = 0; i < row; ++ i) {
						index += rows.elementAt(i).itemCount;
					}

					MenuRow menuRow = rows.elementAt(row);
					int column  = ex / menuRow.itemWidth;
					if (column >= menuRow.itemCount) column = menuRow.itemCount -1;
					index += column;

					selectedIndex = index;
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (pressed) {
				if (listener != null && selectedIndex >= 0) {
					MenuItem item = items.elementAt(selectedIndex);
					int id = item.id;
				}
				// UP ends the press: the selection is cleared and the menu is redrawn without the
				// highlight.
				selectedIndex = -1;
				invalidate();
				pressed = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			consumed = true;
			break;

		case MotionEvent.ACTION_CANCEL:
			consumed = true;
			break;

		default:
			consumed = super.onTouchEvent(motionEvent);
			break;
		}

		return consumed;
	}

	private void drawMenuRow(Canvas canvas, Rect rowRect, MenuRow menuRow) {
		if (null == menuRow) return;

		int itemCount = items.size();
		// Collects, in list order, the indexes of the items in this row; the array is sized from
		// the count made at measure time.
		int[] itemIndex = new int[menuRow.itemCount];
		int found = 0;
		for (int i = 0; i < itemCount; ++ i) {
			MenuItem item = items.elementAt(i);
			if (item.rowIndex == menuRow.group) {
				itemIndex[found] = i;
				found ++;
			}
		}

		// 绘制每一个单元格
		int itemHeight = (rowRect.bottom - rowRect.top);

		itemRect.left = rowRect.left;
		itemRect.right = itemRect.left + menuRow.itemWidth;
		itemRect.top = rowRect.top;
		itemRect.bottom = itemHeight + itemRect.top;
		for (int i = 0; i < menuRow.itemCount; ++i) {
			if (i > 0) {
				// Each cell except the first gets a vertical divider on its left edge.
				canvas.drawLine(itemRect.left, itemRect.top, itemRect.left, itemRect.bottom, dividerPaint);
			}
			
			int index = itemIndex[i];
			MenuItem item = items.elementAt(index);
			// A cell is highlighted when its position in the item list equals selectedIndex.
			drawMenuItem(canvas, itemRect, item, (selectedIndex == index));
			itemRect.left += menuRow.itemWidth;
			itemRect.right += menuRow.itemWidth;
		}
	}

	private void drawMenuItem(Canvas canvas, Rect itemRect, MenuItem item, boolean bSelected) {
		if (null == item) return;

		// The selection highlight is stretched over the whole cell, under the icon.
		if (bSelected && iconSelected != null) {
			canvas.drawBitmap(iconSelected, null, itemRect, null);
		}

		if (null != item.icon) {
			int iconWidth = Math.min(item.icon.getWidth(), itemRect.right - itemRect.left);
			int iconHeight = Math.min(item.icon.getHeight(), itemRect.bottom - itemRect.top);
			// The icon and one text line are centred together vertically: a 100 px cell with a 48
			// px icon and textHeight 24 gives (100 - 48 - 24) / 2 = 14 px of top offset.
			int topOffset = (itemRect.bottom - itemRect.top - iconHeight - textHeight) >> 1;
			if (topOffset < 0) topOffset = 0;

			iconRect.left = itemRect.left + ((itemRect.right - itemRect.left - iconWidth) >> 1);
			iconRect.right = iconRect.left + iconWidth;
			iconRect.top = itemRect.top + topOffset;
			iconRect.bottom = iconRect.top + iconHeight;
			canvas.drawBitmap(item.icon, null, iconRect, null);

			// The title is drawn only inside the icon branch. Its x is the cell's centre, which
			// works with the CENTER text align, and its baseline is halfway down the space under
			// the icon plus the font's descent.
			if (textPaint != null && item.title != null && item.title.length() > 0) {
				iconRect.top = iconRect.bottom + ((itemRect.bottom - iconRect.bottom) >> 1);
				iconRect.bottom = itemRect.bottom;
				iconRect.right = itemRect.right;
				iconRect.left = itemRect.left + ((itemRect.right - itemRect.left) >> 1);
				Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
				canvas.drawText(item.title, iconRect.left, iconRect.top + fm.descent, textPaint);
			}
		}
	}

	/**
	 * Per-row layout record built in onMeasure; itemCount starts at 1 because a row is created for
	 * the first item found in its group.
	 */
	private final class MenuRow {
		private MenuRow(int group) {
			this.group = group;
			itemCount = 1;
			itemWidth = itemHeight = 0;
		}

		private int itemHeight;
		private int itemWidth;
		private int itemCount;
		private int group;
	}

	private final class MenuItem {
		private MenuItem(int rowIndex, int id, String title, Bitmap icon) {
			this.rowIndex = rowIndex;
			this.id = id;
			this.title = title;
			this.icon = icon;
		}

		private int rowIndex;
		private int id;
		private String title;
		private Bitmap icon;
	}

	private MenuListener listener;
	private Vector<MenuItem> items;
	private Vector<MenuRow> rows;
	/**
	 * Index into items; -1 means no selection.
	 */
	private int selectedIndex;
	/**
	 * True from a DOWN that hit a row until the matching UP.
	 */
	private boolean pressed;
	private Bitmap background;
	private Bitmap iconSelected;
	private int textHeight;
	private Rect drawRect;
	private Rect itemRect;
	private Rect iconRect;
	private Paint textPaint;
	private Paint dividerPaint;
}
