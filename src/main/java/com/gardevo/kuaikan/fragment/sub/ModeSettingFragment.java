/*
 * A panel of radio buttons, one per paper mode. On create it checks the button of the saved mode,
 * and a tap reports the matching BackgroundMode to the host activity without storing anything
 * itself. Button i stands for enum ordinal i, so MODE_BUTTONS must keep the enum's order.
 */
package com.gardevo.kuaikan.fragment.sub;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.settings.BackgroundSettings;
import com.gardevo.kuaikan.settings.BackgroundSettings.BackgroundMode;

/**
 * 阅读背景模式面板：选中一种模式后通知宿主Activity(ModeSettingListener)
 */
public class ModeSettingFragment extends Fragment implements View.OnClickListener {

	public interface ModeSettingListener {
		void onBackgroundModeChanged(BackgroundMode mode);
	}

	/** 以模式序号为下标的按钮 */
	private static final int[] MODE_BUTTONS = { R.id.rb_mode_brown, R.id.rb_mode_white, R.id.rb_mode_huyan };

	private ModeSettingListener listener = null;
	private View rootView = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ModeSettingListener, or attaching throws
		// ClassCastException.
		listener = (ModeSettingListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mode_setting, container, false);
		for (int id : MODE_BUTTONS) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		refresh();
		return rootView;
	}

	/**
	 * 选中已保存的背景模式
	 */
	public void refresh() {
		// Does nothing before the view exists. getMode never returns the night mode, so the
		// ordinal always falls on one of the three buttons.
		if (rootView != null) {
			int ordinal = BackgroundSettings.getMode().ordinal();
			((RadioButton) rootView.findViewById(MODE_BUTTONS[ordinal])).setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < MODE_BUTTONS.length; i++) {
			if (v.getId() == MODE_BUTTONS[i] && listener != null) {
				listener.onBackgroundModeChanged(BackgroundMode.values()[i]);
			}
		}
	}
}
