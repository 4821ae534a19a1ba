/*
 * Listens to a chapter download task for the reader. When built with notifyOnFinish set, it sends
 * an empty message to the reader's handler once the task ends, whether with an error or normally.
 * Start and progress events are ignored, and both end events log what they received.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.download.DownloadTask;
import com.gardevo.libs.util.LogUtil;

final class ChapterLoadCallback implements DownloadTask.TaskListener {

    //--------------------------------
    // Constant
    //--------------------------------
    private final boolean notifyOnFinish;

    //--------------------------------
    // Variable
    //--------------------------------
    final ReadActivity activity;

    //--------------------------------
    // Constructor
    //--------------------------------
    ChapterLoadCallback(ReadActivity activity, boolean notifyOnFinish) {
        this.activity = activity;
        this.notifyOnFinish = notifyOnFinish;
    }

    //--------------------------------
    // Class Method
    //--------------------------------
    @Override
    public final void onStart(DownloadTask task, int nextChapterNum) {
        //do nothing.
    }

    @Override
    public final void onProgress(DownloadTask task, int nextChapterNum) {
        //do nothing.
    }

    @Override
    public final void onError(DownloadTask task, int errorCode, String message) {
        LogUtil.d(ReadActivity.TAG, "onDowloadError() >>> error=" + message);
        if (notifyOnFinish) {
            // Error and finish send the same empty message, so the handler cannot tell them apart.
            activity.handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public final void onFinish(DownloadTask task, int lastChapterId) {
        LogUtil.d(ReadActivity.TAG, "onDowloadFinish() >> lastChapterId=" + lastChapterId);
        if (notifyOnFinish) {
            activity.handler.obtainMessage().sendToTarget();
        }
    }


}
