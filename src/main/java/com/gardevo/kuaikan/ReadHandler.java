/*
 * Handler that, on any message, reopens the page saved in ReadActivity's readProgress (serial id,
 * page number and offset); the message itself is ignored. The no-argument constructor binds it to
 * the creating thread's Looper.
 */
package com.gardevo.kuaikan;

import android.os.Handler;
import android.os.Message;

final class ReadHandler extends Handler {
    final ReadActivity activity;

    ReadHandler(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.openPage(activity.readProgress.serialId,
                activity.readProgress.readPageNo, activity.readProgress.readOffset);
    }
}
