/*
 * Hosts a four-page ViewPager with a row of four radio-button tabs that follow each other both
 * ways. Swiping checks the matching tab through onPageSelected, and checking a tab moves the pager
 * through onCheckedChanged. The adapter is built once in onCreate and attached to each new view in
 * onCreateView, so onCreate must run first. tabButtons, tabIds and the page positions share one
 * index. The top bar's back button finishes the host activity, and its search button opens
 * CommonActivity.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.gardevo.kuaikan.CommonActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.libs.util.LogUtil;

public class BookCityFragment extends Fragment
	implements ViewPager.OnPageChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = BookCityFragment.class.getName();
	
	private ViewPager viewPager = null;
	private FragmentPagerAdapter pagerAdapter = null;
	
	private RadioButton[] tabButtons = null;
	/**
	 * Tab view ids in page order; index i here must match page i of BookCityPagerAdapter.
	 */
	private final int[] tabIds = {R.id.btn_tab_hot, R.id.btn_tab_finished,
			R.id.btn_tab_classify, R.id.btn_tab_bangdan};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The pages are added through the FragmentManager this fragment is attached to, not
		// through a child manager.
		this.pagerAdapter = new BookCityPagerAdapter(this, getFragmentManager());
		this.tabButtons = new RadioButton[4];
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("BookCityFragment -> onCreateView.");
		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookcity, null);
        
        view.findViewById(R.id.top_btn_back).setOnClickListener(this);
        view.findViewById(R.id.top_btn_search).setOnClickListener(this);
        
        this.viewPager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 4 is more than the three other pages, so all four stay alive once created and
        // switching tabs never rebuilds them.
        viewPager.setOffscreenPageLimit(4);
    	viewPager.setOnPageChangeListener(this);
    	viewPager.setAdapter(pagerAdapter);
    	
    	for (int i = 0; i < 4; i++) {
    		tabButtons[i] = (RadioButton) view.findViewById(tabIds[i]);
    		tabButtons[i].setOnCheckedChangeListener(this);
    	}
    	// This runs after the loop so the listener is already attached; checking the first tab
    	// moves the pager to page 0.
    	tabButtons[0].setChecked(true);
    	
		return view;
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	/**
	 * 切换tab标签
	 */
	@Override
	public void onPageSelected(int position) {
		// Checking the tab calls onCheckedChanged, which asks the pager for the page it already
		// shows, so the round trip stops there.
		tabButtons[position].setChecked(true);
	}
	/**
	 * 单选按钮选择事件：切换tab页面
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly checked tab moves the pager.
		if (isChecked) {
			int btnId = buttonView.getId();
			switch (btnId) {
			case R.id.btn_tab_hot:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.btn_tab_finished:
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.btn_tab_classify:
				viewPager.setCurrentItem(2, true);
				break;
			case R.id.btn_tab_bangdan:
				viewPager.setCurrentItem(3, true);
				break;
			default:
				// An unknown button id falls back to the first page.
				viewPager.setCurrentItem(0, true);
				break;
			}
		}
	}
	/**
	 * 点击事件：返回与搜索
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_btn_back) {
			getActivity().finish();
		} else if (v.getId() == R.id.top_btn_search) {
			Intent intent = new Intent(getActivity(), CommonActivity.class);
            intent.putExtra("tag", 1);
            getActivity().startActivity(intent);
		}
	}
}
