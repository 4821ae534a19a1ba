/*
 * Reading settings screen with two checkboxes, fullscreen and volume-key flipping, stored as 1/0
 * ints in PreferenceManager. Two list dialogs choose the page-flip mode and screen-off time, which
 * are saved through PageFlipSettings and WakeLockSettings. Each change ORs a bit into resultFlags
 * and sets it as the activity result: 2 for fullscreen, 4 for volume, 8 for flip mode and 16 for
 * screen-off time, with bit 1 always set. For example, toggling fullscreen and then picking a flip
 * mode returns 1|2|8 = 11.
 */
package com.gardevo.kuaikan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardevo.kuaikan.fragment.catalog.ListDialog;
import com.gardevo.kuaikan.settings.PageFlipSettings;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.settings.WakeLockSettings;
import com.gardevo.kuaikan.util2.AppContextHolder;

public class ReadSettingActivity extends FragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private final String TAG = ReadSettingActivity.class.getName();

	TextView flipperModeView = null;
	TextView screenCloseTimeView = null;

	/**
	 * Becomes the result code only once a setting changes; if nothing changes, the activity keeps
	 * its default result.
	 */
	private int resultFlags = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppContextHolder.setAppContext(this.getApplicationContext());
		((KuaikanApplication) this.getApplication()).addActivity(this);
		
		this.setContentView(R.layout.layout_read_setting);
		
		((TextView) this.findViewById(R.id.tv_top_title)).setText(R.string.title_read_setting);
		
		this.findViewById(R.id.top_btn_back).setOnClickListener(this);
		this.findViewById(R.id.layout_flipper_mode).setOnClickListener(this);
		this.findViewById(R.id.layout_screen_close_time).setOnClickListener(this);
		
		CheckBox enableFullscreen = (CheckBox) this.findViewById(R.id.cb_enable_fullscreen);
		// The checkbox is set before its listener is attached, so the initial state neither writes
		// preferences nor adds a result flag.
		initCheckBox(enableFullscreen, R.id.cb_enable_fullscreen);
		enableFullscreen.setOnCheckedChangeListener(this);
		
		CheckBox enableVolumn = (CheckBox) this.findViewById(R.id.cb_volumn_clip);
		initCheckBox(enableVolumn, R.id.cb_volumn_clip);
		enableVolumn.setOnCheckedChangeListener(this);
		
		this.flipperModeView = (TextView) this.findViewById(R.id.tv_flipper_mode);
		this.screenCloseTimeView = (TextView) this.findViewById(R.id.tv_screen_close_time);
		
		this.flipperModeView.setText(PageFlipSettings.getModeLabel());
		this.screenCloseTimeView.setText(WakeLockSettings.getTimeLabel());
	}
	
	@Override
	protected void onDestroy() {
		((KuaikanApplication) this.getApplication()).removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * A stored value of -1 is treated as unset and defaults to enabled; any value other than 1
	 * shows the box unchecked.
	 */
	private static void initCheckBox(CheckBox checkBox, int resId) {
		if (resId == R.id.cb_enable_fullscreen) {
			int enableFullscreen = PreferenceManager.getInstance().getInt("enable_full_screen");
			if (enableFullscreen == -1) {
				enableFullscreen = 1;
			}
			
			checkBox.setChecked(enableFullscreen == 1);
		} else if (resId == R.id.cb_volumn_clip) {
			int enableVolumn = PreferenceManager.getInstance().getInt("enable_volumn_flip");
			if (enableVolumn == -1) {
				enableVolumn = 1;
			}
			
			checkBox.setChecked(enableVolumn == 1);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// Stored as 1 or 0, matching the values initCheckBox reads back.
		int value = isChecked ? 1 : 0;
		if (id == R.id.cb_enable_fullscreen) {
			PreferenceManager.getInstance().putInt("enable_full_screen", value);

			this.addResultFlag(2);
		} else if (id == R.id.cb_volumn_clip) {
			PreferenceManager.getInstance().putInt("enable_volumn_flip", value);

			this.addResultFlag(4);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.top_btn_back) {
			this.finish();
		} else if (id == R.id.layout_screen_close_time) {
			// Each dialog receives the current setting and a listener that reports the choice back
			// through the static methods below.
			ListDialog.show(this, R.string.dialog_title_screen_off_time, R.array.screen_off_time_labels,
					WakeLockSettings.getTime(), new ScreenCloseTimeListener(this));
		} else if (id == R.id.layout_flipper_mode) {
			ListDialog.show(this, R.string.dialog_title_read_flipper_mode, R.array.read_flipper_mode_labels,
					PageFlipSettings.getMode(), new FlipperModeListener(this));
		}
	}

	/**
	 * Sets and saves the new mode, refreshes its label and adds flag 8.
	 */
	static void onFlipperModeSelected(ReadSettingActivity activity, int mode) {
		PageFlipSettings.setMode(mode);
		PageFlipSettings.save();
		activity.flipperModeView.setText(PageFlipSettings.getModeLabel());
		activity.addResultFlag(8);
	}

	/**
	 * Sets and saves the new screen-off time, refreshes its label and adds flag 16.
	 */
	static void onScreenCloseTimeSelected(ReadSettingActivity activity, int time) {
		WakeLockSettings.setTime(time);
		WakeLockSettings.save();
		activity.screenCloseTimeView.setText(WakeLockSettings.getTimeLabel());
		activity.addResultFlag(16);
	}

	/**
	 * setResult runs on every change, so the result is already up to date whenever the activity
	 * finishes.
	 */
	final void addResultFlag(int flag) {
		this.resultFlags |= flag;
		this.setResult(this.resultFlags);
	}
}
