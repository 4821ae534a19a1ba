/*
 * Runs tasks on one shared cached pool that starts a new thread whenever none is idle, so tasks
 * never wait in a queue.
 */
package com.gardevo.libs.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that runs requests and other background work. Idle threads end after a minute.
 */
public final class ThreadPoolUtil {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	/**
	 * An exception thrown by r is kept in its Future and not seen.
	 */
	public static void submit(Runnable r) {
		POOL.submit(r);
	}

	public static void execute(Runnable r) {
		// An exception thrown by r here reaches the worker thread's uncaught exception handler.
		POOL.execute(r);
	}
}
