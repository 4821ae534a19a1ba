/*
 * Relays a DownloadTask's callbacks to DownloadManager as progress updates with a percent; a
 * finish or an error also removes the queue head, so the next book starts.
 */
package com.gardevo.kuaikan.download;

import com.gardevo.libs.util.LogUtil;

/**
 * Maps callbacks to statuses: 1 progress, 2 start, 3 finish, 9 error. Percent is 100 * progress /
 * total, truncated; for example 37 of 120 gives 30. With total 0, a progress above 0 gives
 * Integer.MAX_VALUE and 0 gives 0.
 */
final class ManagerTaskListener
	implements DownloadTask.TaskListener
{

	final DownloadManager owner;

	ManagerTaskListener(DownloadManager manager)
	{
		super();
		owner = manager;
	}

	public final void onError(DownloadTask task, int progress, String message)
	{
		// The float division keeps the fraction before scaling, whereas integer division would
		// give 0 for any progress below total.
		int percent = (int)(100F * ((float)progress / task.total));
		DownloadManager.updateDownloadProgress(owner, 9, task, progress, percent);
		LogUtil.d(DownloadManager.TAG, (new StringBuilder("error >>>")).append(message).toString());
		// An error ends the book just as a finish does, so the queue moves on.
		DownloadManager.removeTask(owner, task.resourceId);
	}

	public final void onFinish(DownloadTask task, int progress)
	{
		int percent = (int)(100F * ((float)progress / task.total));
		DownloadManager.updateDownloadProgress(owner, 3, task, progress, percent);
		DownloadManager.removeTask(owner, task.resourceId);
	}

	public final void onProgress(DownloadTask task, int progress)
	{
		int percent = (int)(100F * ((float)progress / task.total));
		DownloadManager.updateDownloadProgress(owner, 1, task, progress, percent);
	}

	public final void onStart(DownloadTask task, int progress)
	{
		int percent = (int)(100F * ((float)progress / task.total));
		DownloadManager.updateDownloadProgress(owner, 2, task, progress, percent);
	}
}
