/*
 * Stacks a header and a view made by a subclass in a vertical LinearLayout, and turns a downward
 * drag into a growing header height. onInterceptTouchEvent watches the drag and claims it once it
 * passes the touch slop while the subclass reports it is at its top. onTouchEvent then sizes the
 * header and, on release, either starts a refresh or collapses the header. The refreshing, pulling
 * and downY fields are shared by both handlers, and onRefreshComplete is the only way out of the
 * refreshing state.
 */
package com.gardevo.libs.pulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevo.libs.R;

/**
 * A header above a scrolling view. Pulling down while the view is at its top uncovers the header;
 * letting go once all of it shows starts a refresh (the OnRefreshListener is called and the header
 * stays) until onRefreshComplete() hides it again. A shorter pull springs back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** The finger travels this many times the distance the header opens. */
	private static final float FRICTION = 2.0f;

	/**
	 * The touch handlers check only for DISABLED; any other value allows pulling.
	 */
	public enum Mode {
		DISABLED,
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Its layout height is the part that shows. It starts at 0 and is the only size the touch code
	 * changes.
	 */
	private final LoadingLayout header;
	private final T refreshableView;
	/**
	 * The smallest downward move, in pixels, before a drag counts as a pull rather than a tap or a
	 * scroll of the child.
	 */
	private final int touchSlop;
	private Mode mode;
	/**
	 * Read only while refreshing. True lets touches through to the refreshable view; false makes
	 * this layout take them all.
	 */
	private boolean scrollingWhileRefreshing;
	private OnRefreshListener<T> onRefreshListener = null;
	/**
	 * Set by a release past the full content height and cleared only by onRefreshComplete. While
	 * it is set, neither handler tracks pulls.
	 */
	private boolean refreshing = false;
	/**
	 * Set in onInterceptTouchEvent once a pull is seen. From then on that method returns true, so
	 * the rest of the gesture goes to onTouchEvent.
	 */
	private boolean pulling = false;
	/**
	 * Y of the last ACTION_DOWN, the origin from which header heights are measured.
	 */
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// The header reads its own attributes from this same array, so it must be built before
		// a.recycle().
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Only pulling from the start exists here: a ptrMode that includes it (pullFromStart, both)
		// enables it, any other disables pulling.
		mode = (a.getInt(R.styleable.PullToRefresh_ptrMode, 1) & 1) != 0 ? Mode.PULL_FROM_START : Mode.DISABLED;
		scrollingWhileRefreshing = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);
		header = new LoadingLayout(context, a);
		// Called from this constructor, so a subclass's own field initializers have not yet run
		// when it executes.
		refreshableView = createRefreshableView(context, attrs);
		Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
		if (background != null) {
			refreshableView.setBackgroundDrawable(background);
		}
		a.recycle();

		// The header starts at height 0, so it is hidden; weight 1 gives the refreshable view all
		// the remaining height.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its very top, so that a pull down opens the header.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * When false, the refreshable view gets no touches while a refresh runs.
	 */
	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshing = enabled;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * Ends the refresh and hides the header.
	 */
	public final void onRefreshComplete() {
		// Does nothing when no refresh is running, so extra calls change nothing.
		if (refreshing) {
			refreshing = false;
			header.reset();
			setHeaderHeight(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, returning true sends the gesture to onTouchEvent, which takes it;
		// false leaves it to the child.
		if (refreshing) {
			return !scrollingWhileRefreshing;
		}
		if (mode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts unpulled and records its origin. Returning false here lets the
			// child handle the down event.
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only on a downward move of more than the touch slop while the child is
			// at its top. An upward drag never starts one, and the decision holds for the rest of
			// the gesture.
			if (!pulling && event.getY() - downY > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return !scrollingWhileRefreshing;
		}
		if (mode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when the refreshable view did not take the touch, e.g. an empty list.
			downY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			// The finger's distance divided by FRICTION, never below 0. For example, 150 px down
			// gives a header 75 px tall. downY is still the ACTION_DOWN point, so the distance
			// inside the touch slop counts too.
			int height = Math.max(0, (int) ((event.getY() - downY) / FRICTION));
			header.setReleaseReady(height >= header.getContentHeight());
			setHeaderHeight(height);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// The height set by the last move decides the outcome. A tap with no move leaves it at
			// 0, and pulled > 0 keeps that from starting a refresh while the content height is
			// still 0.
			int pulled = header.getLayoutParams().height;
			if (pulled > 0 && pulled >= header.getContentHeight()) {
				// The header is held at its full content height, and the listener is called
				// synchronously from this touch event.
				refreshing = true;
				header.refreshing();
				setHeaderHeight(header.getContentHeight());
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				header.reset();
				setHeaderHeight(0);
			}
			return true;
		}
		return false;
	}

	/**
	 * Changes only the LayoutParams height and reapplies them, which requests a new layout. As the
	 * header shrinks, its bottom-aligned content is cut off from the top.
	 */
	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	/**
	 * The header (layout pull_to_refresh_header_vertical): arrow, progress, state label and the
	 * last-updated label. Its content keeps its own height and is uncovered from the bottom up.
	 */
	public static class LoadingLayout extends FrameLayout {
		private final View inner;
		private final ImageView image;
		private final ProgressBar progress;
		private final TextView text;
		private final TextView subText;

		LoadingLayout(Context context, TypedArray a) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
			// Bottom gravity keeps this wrapper's bottom edge at the bottom of the header, so a
			// pull uncovers the content from the bottom up.
			inner = findViewById(R.id.fl_inner);
			((FrameLayout.LayoutParams) inner.getLayoutParams()).gravity = Gravity.BOTTOM;
			image = (ImageView) findViewById(R.id.pull_to_refresh_image);
			progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			text = (TextView) findViewById(R.id.pull_to_refresh_text);
			subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

			Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (background != null) {
				setBackgroundDrawable(background);
			}
			ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			if (textColor != null) {
				text.setTextColor(textColor);
				subText.setTextColor(textColor);
			}
			Drawable arrow = a.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
			// Falls back to default_ptr_flip when the style gives no drawable.
			image.setImageDrawable(arrow != null ? arrow : getResources().getDrawable(R.drawable.default_ptr_flip));
			// Starts in the idle pull state: arrow shown, progress hidden, pull label.
			reset();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Measuring the content with an unspecified height gives its natural height even when
			// the header is only a few pixels tall, so getContentHeight stays the full refresh
			// threshold.
			inner.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

		/**
		 * The full height of the header's content: the pull that starts a refresh.
		 */
		int getContentHeight() {
			return inner.getMeasuredHeight();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			subText.setText(label);
			// GONE for null or empty text, so the label takes no space.
			subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		void setReleaseReady(boolean ready) {
			text.setText(ready ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			// Rotating by 180 degrees flips the arrow to show that letting go will refresh.
			image.setRotation(ready ? 180 : 0);
		}

		void refreshing() {
			text.setText(R.string.pull_to_refresh_refreshing_label);
			image.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
		}

		void reset() {
			setReleaseReady(false);
			image.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}
}
