package com.gardevo.kuaikan.download;

import com.gardevo.libs.util.LogUtil;

/**
 * Maps callbacks to statuses: 1 progress, 2 start, 3 finish, 9 error. Percent is 100 * i / total,
 * truncated; for example 37 of 120 gives 30. With total 0, i > 0 gives Integer.MAX_VALUE and i = 0
 * gives 0.
 */
final class ManagerTaskListener
	implements com.gardevo.kuaikan.download.DownloadTask.TaskListener
{

	final com.gardevo.kuaikan.download.DownloadManager owner;

	ManagerTaskListener(com.gardevo.kuaikan.download.DownloadManager downloadmanager)
	{
		super();
		owner = downloadmanager;
	}

	public final void onError(com.gardevo.kuaikan.download.DownloadTask task, int i, String s)
	{
		float f = 100F * ((float)i / (float)task.total);
		int j = (int)f;
		int k = 9;
		DownloadManager.updateDownloadProgress(owner, k, task, i, j);
		LogUtil.d(DownloadManager.TAG, (new StringBuilder("error >>>")).append(s).toString());
		// Finish and error both pop the queue head, so the next book starts after either.
		com.gardevo.kuaikan.download.DownloadManager.removeTask(owner, task.resourceId);
	}

	public final void onFinish(com.gardevo.kuaikan.download.DownloadTask task, int i)
	{
		float f = (float)i / (float)task.total;
		float f1 = 100F * f;
		int j = (int)f1;
		int k = 3;
		DownloadManager.updateDownloadProgress(owner, k, task, i, j);
		com.gardevo.kuaikan.download.DownloadManager.removeTask(owner, task.resourceId);
	}

	public final void onProgress(com.gardevo.kuaikan.download.DownloadTask task, int i)
	{
		float f = 100F * ((float)i / (float)task.total);
		int j = (int)f;
		DownloadManager.updateDownloadProgress(owner, 1, task, i, j);
	}

	public final void onStart(com.gardevo.kuaikan.download.DownloadTask task, int i)
	{
		float f = 100F * ((float)i / (float)task.total);
		int j = (int)f;
		DownloadManager.updateDownloadProgress(owner, 2, task, i, j);
	}
}
