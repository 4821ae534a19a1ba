package com.gardevo.kuaikan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;

/*
 * Fragment基本类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * 页面统计id
	 */
	private String pageName = null;
	
	
	/**
	 * Layout id
	 */
	private int layoutId = 0;
	
	
	/*
	 * 上下文
	 */
	protected Context activity = null;
	
	
	
	/**
	 * 受保护的构造函数
	 * @param layoutId Layout id
	 * @param pageName 页面统计id
	 */
	protected BaseFragment( int layoutId, String pageName ) {
		this.layoutId = layoutId;
		this.pageName = pageName;
	}
	
	
	/*
	 * 创建View时，调用初始化数据与视图接口
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View vi = null;
		// Any exception from inflating or from a subclass's initViews/initData is thrown on, so a
		// null or partly set up view is never shown as the page.
		try {
			// With a null parent, the layout root's own layout params are not applied by the
			// container.
			vi = inflater.inflate( this.layoutId, null );
			// Set before the init hooks so subclasses can use it inside them.
			this.activity = this.getActivity();
			this.initViews( vi );
			this.initData( inflater, vi );
		} catch ( Exception e ) {
			throw new RuntimeException( e );
		}
		return vi;
	}
	
	
	/*
	 * 当前页面暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// 友盟统计
		if ( null != this.pageName ) {
			MobclickAgent.onPageEnd( this.pageName );
		}
	}
	
	
	/*
	 * 当前页面继续
	 */
	@Override
	public void onResume() {
		// onPageStart here pairs with onPageEnd in onPause. A null pageName turns both off.
		super.onResume();
		
		// 友盟统计
		if ( null != this.pageName ) {
			MobclickAgent.onPageStart( this.pageName );
		}
	}
	
	
	/*
	 * 对需要初始化的控件自行设置
	 * @param vi 根视图
	 */
	protected void initViews( View vi ) {
	}
	
	
	/*
	 * 对需要初始化的控件自行设置
	 * @param inflater 填充器
	 * @param vi 根视图
	 */
	protected void initData( LayoutInflater inflater, View vi ) {
	}
	
	
	
	/*
	 * 按键点击监听
	 * @param v 按键视图
	 */
	@Override
	public void onClick(View v) {
	}
	
	
	
	/*
	 * 按键状态变化监听
	 * @param buttonView 按键视图
	 * @param isChecked true 按钮按下，false 按钮弹起
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
