/*
 * Full-screen dialog with two tabs, a chapter catalog and the book's bookmarks, paged by a
 * ViewPager whose CatalogPagerAdapter builds a CatalogListFragment and a BookmarkFragment.
 * newInstance stores the ad settings in static fields and puts the book id and current chapter in
 * the arguments. onCreate reads those arguments back and publishes the dialog in the static
 * instance, which the pages use to update the order button and to close the dialog. The tab radio
 * buttons and the pages are kept in step through onCheckedChanged and onPageSelected, and an ad
 * banner is added when the ad type is 0 or 1.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.libs.util.LogUtil;
import com.snmi.sdk.AdView;

public class CatalogDialogFragment extends DialogFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnKeyListener {
	private static final String TAG = CatalogDialogFragment.class.getName();
	/**
	 * Set in onCreate, so it refers to the most recently created dialog; CatalogListFragment reads
	 * it in its onCreateView.
	 */
	public static CatalogDialogFragment instance = null;
	private ViewPager pager = null;
	private FragmentPagerAdapter pagerAdapter = null;
	private RadioButton[] tabButtons = null;
	/**
	 * Entry i is the tab for page i: the catalog is page 0 and the bookmarks are page 1.
	 */
	private final int[] tabIds = { R.id.btn_tab_catalog, R.id.btn_tab_bookmark };
	String resourceId = null;

	/**
	 * Serial of the current chapter, counting from 1; it is passed on to the catalog page.
	 */
	int serialId = 1;
	private Button orderButton = null;
	CatalogListFragment catalogFragment = null;

	/**
	 * These are kept in static fields rather than in the arguments, so the latest newInstance call
	 * sets them for whichever dialog builds its view next.
	 */
	static String adAppId;
	static String adPosId;
	static int adType;

	public static CatalogDialogFragment newInstance(String resourceId,
			int serialId, String appId, String posId, int type) {
		adAppId = appId;
		adPosId = posId;
		adType = type;
		CatalogDialogFragment fragment = new CatalogDialogFragment();
		Bundle args = new Bundle();
		args.putString("resourceid", resourceId);

		args.putInt("serialid", serialId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate() >>>");
		CatalogDialogFragment.instance = this;
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent);

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.resourceId = bundle.getString("resourceid");
			// getInt returns 0 when the key is missing, and that replaces the default of 1.
			this.serialId = bundle.getInt("serialid");
		}
		this.pagerAdapter = new CatalogPagerAdapter(this, getFragmentManager());

		// Sized for the two tabs; onCreateView fills it from tabIds.
		this.tabButtons = new RadioButton[2];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		LogUtil.d(TAG, "onCreateView() >>>");
		View layout = inflater.inflate(R.layout.dialog_catalog_bookmark, null);
		layout.findViewById(R.id.top_btn_back).setOnClickListener(this);
		// Laid over the activity's content (see show), the dialog takes the back key itself.
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
		layout.setOnKeyListener(this);
		this.orderButton = ((Button) layout.findViewById(R.id.btn_catalog_order));

		this.orderButton.setOnClickListener(this);
		CachedBook book = BookShelfManager.getInstance().getBookById(
				this.resourceId);
		if (book != null) {
			((TextView) layout.findViewById(R.id.tv_title_book_name))
					.setText(book.resourceName);
		}
		this.pager = (ViewPager) layout.findViewById(R.id.pager);
		// A limit of 2 keeps both pages alive, so switching tabs does not rebuild them.
		this.pager.setOffscreenPageLimit(2);
		this.pager.setOnPageChangeListener(this);
		this.pager.setAdapter(this.pagerAdapter);
		for (int i = 0; i < 2; i++) {
			this.tabButtons[i] = ((RadioButton) layout.findViewById(tabIds[i]));
			this.tabButtons[i].setOnCheckedChangeListener(this);
		}
		// Checking the first tab fires onCheckedChanged, which moves the pager to page 0.
		this.tabButtons[0].setChecked(true);

		FragmentActivity activity = getActivity();
		// Only adType values 0 and 1 show the banner; any other value leaves the container as the
		// layout defines it.
		if (activity != null && (adType == 0 || adType == 1)) {
			AdView adView = new AdView(adPosId, activity, adAppId);
			adView.a();
			LinearLayout adcontainer = (LinearLayout) layout
					.findViewById(R.id.adcontainer);
			adcontainer.removeAllViews();
			adcontainer.addView(adView);
			adcontainer.setVisibility(View.VISIBLE);
		} 
		return layout;
	}

	/**
	 * The support library in use has no child fragment manager, so the two pages live in the
	 * activity's manager, which finds their pager only in the activity's window: the dialog is laid
	 * over the activity's content instead of opening a window of its own.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		manager.beginTransaction().add(android.R.id.content, this, tag).commit();
	}

	/**
	 * Dropping the adapter removes the pages from the activity's manager along with the dialog.
	 */
	@Override
	public void dismiss() {
		if (this.pager != null) {
			this.pager.setAdapter(null);
		}
		super.dismiss();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Keys other than back are not consumed and pass on to normal handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Both the press and the release of back are consumed, but only the release closes the
		// dialog, so one press dismisses it once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dismiss();
		}
		return true;
	}

	/**
	 * The button names the order that a tap would switch to: "asc" offers reverse order, and any
	 * other value offers forward order, matching toggleSortOrder.
	 */
	public final void updateOrderText(String order) {
		LogUtil.d(TAG, "initView() >>>");
		if (order.equalsIgnoreCase("asc")) {
			this.orderButton.setText(R.string.txt_reverse_order);
		} else {
			this.orderButton.setText(R.string.txt_forward_order);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step with a swipe. The resulting onCheckedChanged asks for the page
		// that is already shown, so the two handlers do not loop.
		this.tabButtons[position].setChecked(true);
		if (position == 0) {
			// The sort order button applies only to the catalog page.
			this.orderButton.setVisibility(View.VISIBLE);
		} else {
			this.orderButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Any checked button other than the bookmark tab maps to page 0.
			int position = 0;
			switch (buttonView.getId()) {
			case R.id.btn_tab_bookmark:
				position = 1;
				break;
			}
			pager.setCurrentItem(position, true);
		}
	}

	@Override
	public void onClick(View v) {
		// The order button does nothing until the pager adapter has created the catalog page and
		// stored it in catalogFragment.
		if (v.getId() == R.id.top_btn_back)
			dismiss();
		else if (v.getId() == R.id.btn_catalog_order
				&& catalogFragment != null)
			catalogFragment.toggleSortOrder((Button) v);
	}
}
