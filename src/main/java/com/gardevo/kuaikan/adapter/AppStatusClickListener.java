/*
 * Click handler for a game center app row that acts on the app's current status. It starts,
 * pauses, resumes or restarts a download through AppDownloadManager, installs the downloaded
 * package, or opens the installed app. Network type is read from ConnectionUtil at each check: -1
 * blocks with a toast, 0 goes ahead at once where allowed, and any other type first asks through a
 * DialogHelper prompt whose callback does the work.
 */
package com.gardevo.kuaikan.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.model.AppInfo;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.Utils;

final class AppStatusClickListener implements View.OnClickListener {

	final GameCenterAdapter adapter;
	private final AppInfo item;

	AppStatusClickListener(final GameCenterAdapter adapter, AppInfo item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// Statuses are checked one after another; a status that matches none of the branches makes
		// the tap do nothing.
		if (item.status == AppInfo.APP_STATUS_NO_DOWNLOAD) {
			// 未安装，开始下载
			if (TextUtils.isEmpty(item.downloadUrl)) {
				// An app with no download URL ignores the tap without any message.
				return;
			}

			// -1: 无网络
			if (ConnectionUtil.getNetworkType(adapter.context) == -1) {
				Toast.makeText(adapter.context,
						adapter.context.getString(R.string.toast_no_network_tips),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The request is built before the dialog so that the confirm callback starts exactly
			// this download.
			final AppDownloadManager.DownloadRequest entry = AppDownloadManager.createRequest(
					item.downloadUrl, item.name, item.iconUrl, item.packageName);

			// 根据网络类型选择提示文字（0: wifi）
			String dialogMsg = adapter.context.getString(R.string.dialog_download_no_wifi_hint);
			// The prompt is shown on every network type here, wifi included; only its message
			// changes.
			if (ConnectionUtil.getNetworkType(adapter.context) == 0) {
				dialogMsg = adapter.context.getString(R.string.dialog_download_wifi_hint);
			}
			DialogHelper.show(
					adapter.context
					, item.name
					, dialogMsg
					, R.string.dialog_button_cancel
					, R.string.dialog_button_start_download
					, new DownloadConfirmCallback(adapter, entry));
		} else if (item.status == AppInfo.APP_STATUS_NO_INSTALL) {
			// 已下载，安装应用
			AppDownloadManager.DownloadRequest entry = AppDownloadManager
					.createRequest(item.downloadUrl, item.name,
							item.iconUrl, item.packageName);

			// The path to install is put together from a new request's dir, fileName and suffix,
			// not from a stored record.
			String uri = entry.dir + entry.fileName
					+ entry.suffix;

			AppDownloadManager.installApk(adapter.context, uri);
		} else if (item.status == AppInfo.APP_STATUS_DOWNLOADING) {
			// A tap on a running download pauses it with no prompt.
			AppDownloadManager.getInstance(adapter.context).pauseDownload(item.packageName);
		} else if (item.status == AppInfo.APP_STATUS_PAUSED) {
			// 下载暂停，继续下载
			if (ConnectionUtil.getNetworkType(adapter.context) == -1) {
				Toast.makeText(adapter.context,
						adapter.context.getString(R.string.toast_no_network_tips),
						Toast.LENGTH_SHORT).show();
			} else if (ConnectionUtil.getNetworkType(adapter.context) == 0) {
				// On wifi the paused download resumes without a prompt.
				AppDownloadManager
				.getInstance(adapter.context)
				.resumeDownload(item.packageName);
			} else {
				String dialogMsg = adapter.context.getString(R.string.dialog_download_no_wifi_hint);
				
				DialogHelper.show(
						adapter.context
						, item.name
						, dialogMsg
						, R.string.dialog_button_cancel
						, R.string.dialog_button_resume_download
						, new ResumeDownloadCallback(
								adapter, item.packageName));
			}
		} else if (item.status == AppInfo.APP_STATUS_FAILED) {
			// 下载失败，继续下载
			
			if (ConnectionUtil.getNetworkType(adapter.context) == -1) {
				Toast.makeText(adapter.context,
						adapter.context.getString(R.string.toast_no_network_tips),
						Toast.LENGTH_SHORT).show();
			} else if (ConnectionUtil.getNetworkType(adapter.context) == 0) {
				// A failed download is restarted rather than resumed; on wifi this happens without
				// a prompt.
				AppDownloadManager
				.getInstance(adapter.context)
				.restartDownload(item.packageName);
			} else {
				String dialogMsg = adapter.context.getString(R.string.dialog_download_no_wifi_hint);
				
				DialogHelper.show(
						adapter.context
						, item.name
						, dialogMsg
						, R.string.dialog_button_cancel
						, R.string.dialog_button_start_download
						, new RestartDownloadCallback(
								adapter, item.packageName));
			}
		} else if (item.status == AppInfo.APP_STATUS_INSTALLED) {
			// 已安装，启动应用
			Utils.openApp(adapter.context, item.packageName);
		}
	}
}
