/*
 * Process-wide executor that runs posted Runnables one at a time, in posting order, on a single
 * background HandlerThread started with the instance. init or getInstance creates it, getInstance
 * using the held app context; a null context throws IllegalArgumentException.
 */
package com.gardevo.kuaikan.util2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class SyncTaskExecutor {
    private static final String TAG = SyncTaskExecutor.class.getName();
    private static SyncTaskExecutor instance = null;
    private HandlerThread thread = null;
    private Handler handler = null;
    
    private SyncTaskExecutor(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(TAG);
        }
        
        thread = new HandlerThread("sync task");
        thread.start();
        // Bound to the worker's looper, so posted work runs on that thread, not the caller's.
        handler = new Handler(thread.getLooper());
    }
    
    public static void init(Context context) {
        if (instance == null) {
            instance = new SyncTaskExecutor(context);
        }
    }
    
    public static SyncTaskExecutor getInstance() {
        if (instance == null) {
            instance = new SyncTaskExecutor(AppContextHolder.getAppContext());
        }
        return instance;
    }
    
    public final void post(Runnable run) {
        // Null runnables are ignored.
        if (run != null) {
            handler.post(run);
        }
    }
}
