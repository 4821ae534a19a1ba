/*
 * Backs a list of game entries: each row shows an app's icon, text fields and star rating, plus a
 * button whose label and background come from a status recomputed on every bind. setItems replaces
 * the data and keeps only those in-progress download tasks whose package name matches a listed
 * app. addTask adds one task later and refreshes the list. getView picks the status in order:
 * installed, then downloaded but not installed, then not downloaded. A tracked task's
 * download-manager status then overrides any of these, and the click listener receives the item
 * carrying that status.
 */
package com.gardevo.kuaikan.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.model.AppInfo;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.kuaikan.util.download.DownloadTask;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;
import com.gardevo.libs.util.TextUtil;
import com.gardevo.libs.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 游戏中心数据适配器
 */
public class GameCenterAdapter extends BaseAdapter {

	private static final String TAG = GameCenterAdapter.class.getName();

	Context context = null;

	private ArrayList<AppInfo> items = null;

	/**
	 * 记录正在下载的任务 key: 包名; value: download task
	 */
	private HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();

	public GameCenterAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Null is ignored; notifyDataSetChanged makes the list call getView again, so the row picks up
	 * the new task's progress.
	 */
	public final void addTask(DownloadTask task) {
		if (task != null) {
			downloadTasks.put(task.packageName, task);

			notifyDataSetChanged();
		}
	}

	/**
	 * A null list leaves the previous items and tasks untouched. This method does not itself call
	 * notifyDataSetChanged.
	 */
	public final void setItems(ArrayList<AppInfo> items) {
		if (items != null) {
			// Cleared first so tasks belonging to apps no longer in the list are dropped.
			this.downloadTasks.clear();
			this.items = items;

			// 获取正在下载的任务加到相应对象里面
			HashMap<String, DownloadTask> tasks = AppDownloadManager.getInstance(context)
					.getDownloadingTasks();

			for (int i = 0; i < items.size(); i++) {
				AppInfo item = items.get(i);

				DownloadTask task = null;
				if (tasks != null && tasks.containsKey(item.packageName)) {
					task = tasks.get(item.packageName);
				}

				if (task != null) {
					downloadTasks.put(item.packageName, task);
				}
			}
			if (tasks != null)
				tasks.clear();
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Only positions at or past the end return null; with no items getCount is 0, so every
		// non-negative position returns null.
		if (position >= getCount()) {
			return null;
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Indexes the list directly, relying on the list view asking only for positions below
		// getCount.
		AppInfo item = items.get(position);

		if (item == null) {
			return null;
		}

		ViewHolder holder = null;

		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_gamecenter_item,
					null);

			holder = new ViewHolder();
			holder.cover = (ImageView) convertView
					.findViewById(R.id.game_cover);
			holder.name = (TextView) convertView.findViewById(R.id.tv_game_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_game_desc);
			holder.playerCount = (TextView) convertView
					.findViewById(R.id.tv_app_player_count);
			holder.size = (TextView) convertView.findViewById(R.id.tv_app_size);
			holder.status = (Button) convertView
					.findViewById(R.id.btn_app_status);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.rb_app_start);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Cleared before the asynchronous load so a recycled row does not keep the previous app's
		// icon while loading or when the URL is invalid.
		holder.cover.setImageDrawable(null);
		if (TextUtil.isValidUrl(item.iconUrl)) {
			ImageLoaderUtil.getImageLoader().displayImage(item.iconUrl,
					holder.cover,
					ImageLoaderUtil.getDisplayOptions(),
					ImageLoaderUtil.getFadeListener());
		}
		holder.name.setText(item.name);
		holder.desc.setText(item.desc);
		holder.playerCount.setText(item.playerCount);
		holder.size.setText(item.size);
		holder.rating.setRating(item.starNum);

		Button actionBtn = holder.status;
		ProgressBar progress = holder.progress;

		// 安装状态
		item.status = AppInfo.APP_STATUS_NO_DOWNLOAD;

		if (Utils.isAppInstalled(context, item.packageName)) {
			item.status = AppInfo.APP_STATUS_INSTALLED;
		} else {
			AppDownloadManager.DownloadRequest entry = AppDownloadManager.createRequest(item.downloadUrl,
					item.name, item.iconUrl, item.packageName);

			if (AppDownloadManager.isDownloaded(context, entry)) {
				item.status = AppInfo.APP_STATUS_NO_INSTALL;
			}
		}

		long progressLength = 0;
		// Example: a task with progress 42 whose manager status is RUNNING becomes DOWNLOADING,
		// giving button text "42%" and a bar at 42. Any other manager status, such as successful,
		// keeps the status chosen above.
		if (downloadTasks.containsKey(item.packageName)) {
			DownloadTask task = downloadTasks.get(item.packageName);

			progressLength = task.progress;

			int status = AppDownloadManager.getInstance(context).getStatus(
					task.id);

			// 根据下载状态更新按钮状态
			switch (status) {
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				item.status = AppInfo.APP_STATUS_DOWNLOADING;
				break;

			case DownloadManager.STATUS_PAUSED:
				item.status = AppInfo.APP_STATUS_PAUSED;
				break;

			case DownloadManager.STATUS_FAILED:
				item.status = AppInfo.APP_STATUS_FAILED;
				break;

			default:
				break;
			}
		}

		String statusText = "";
		// Reset to 0 so that only downloading and paused rows show a filled bar.
		progress.setProgress(0);
		switch (item.status) {
		case AppInfo.APP_STATUS_FAILED: // 下载失败，可重新下载
		case AppInfo.APP_STATUS_NO_DOWNLOAD:
			statusText = context.getString(R.string.app_download);
			actionBtn.setBackgroundResource(R.drawable.btn_green_selector);
			break;

		case AppInfo.APP_STATUS_NO_INSTALL:
			statusText = context.getString(R.string.app_install);
			actionBtn.setBackgroundResource(R.drawable.btn_green_selector);
			break;

		case AppInfo.APP_STATUS_INSTALLED:
			statusText = context.getString(R.string.app_open);
			actionBtn.setBackgroundResource(R.drawable.btn_green_selector);
			break;

		case AppInfo.APP_STATUS_DOWNLOADING:
			// The progress value is shown directly as a percentage and cast to int for the bar, so
			// it is treated as a 0 to 100 value.
			statusText = progressLength + "%";

			progress.setProgress((int) progressLength);
			actionBtn
					.setBackgroundResource(R.drawable.btn_transparent_gray_selector);
			break;

		case AppInfo.APP_STATUS_PAUSED:
			statusText = context.getString(R.string.download_continue);
			progress.setProgress((int) progressLength);
			actionBtn
					.setBackgroundResource(R.drawable.btn_transparent_gray_selector);
			break;

		default:
			break;
		}

		// Only a status matching no case leaves statusText empty, and then the button keeps its
		// existing text.
		if (!TextUtils.isEmpty(statusText)) {
			actionBtn.setText(statusText);
		}

		// A new listener is created on each bind so it refers to the item currently shown in this
		// recycled row.
		actionBtn.setOnClickListener(new AppStatusClickListener(this, item));

		return convertView;
	}

	/**
	 * Caches a row's child views; it is stored as the row's tag when the row is inflated.
	 */
	private final class ViewHolder {
		ImageView cover;
		TextView name;
		TextView desc;
		TextView playerCount;
		TextView size;
		RatingBar rating;
		Button status;
		ProgressBar progress;
	}

}
