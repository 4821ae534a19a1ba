/*
 * Queues NetTasks by priority and hands them to a NetworkThread. That thread picks a NetworkImpl
 * by protocol id and sends the task. The TaskObserver built in initialize receives streamed data
 * and the final result, recycles the task and schedules the next send. A separate looper thread
 * owns the EventHandler, which carries deferred send requests and a 60-second timeout per task.
 * The queue, current task, pool and lock flag are shared by callers, the runner thread and the
 * looper thread, and most of the code that touches them synchronizes on the agent. Tasks made by
 * obtainTask go back to a pool to be reused.
 */
package com.gardevo.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardevo.util.Logger;

import java.util.Vector;

public final class NetworkAgent {
	private static final int KEventNone = 0xff00;
	private static final int KEventSendTask = (KEventNone + 0x01);
	private static final int KEventTimeout = (KEventNone + 0x02);

	private Vector<NetTask> mQueue;

	/**
	 * This is the task whose result is awaited. Data and results are delivered only when the
	 * reporting task has its type, and the timeout and doCancel act on it.
	 */
	NetTask mCurrent;

	// recycled tasks for reuse
	private Vector<NetTask> mRecycle;

	// thread for request, recv and send data
	private NetworkThread mRunner;
	// thread for events handle
	private EventLooperThread mLooperThread;

	EventHandler mHandler;

	private TaskObserver mObserver;

	// 是否处于等待消息返回的状态
	boolean mLocked;

	/**
	 * Passes each message's code and object to processEvent on the looper thread.
	 */
	final class EventHandler extends Handler {
		private NetworkAgent mAgent;

		public EventHandler(NetworkAgent agent) {
			mAgent = agent;
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg == null || mAgent == null)
				return;

			mAgent.processEvent(msg.what, msg.obj);
		}
	}

	// 消息循环抽象线程
	private final class EventLooperThread extends Thread {
		Looper mSelf = null;

		@Override
		public final void run() {
			// The handler is created after Looper.prepare, so the no-argument Handler constructor
			// binds it to this thread's looper. Until then mHandler is null and sendMessage posts
			// nothing.
			Looper.prepare();

			mSelf = Looper.myLooper();

			mHandler = new EventHandler(NetworkAgent.this);

			Looper.loop();
		}

		public final void doStop() {
			if (mSelf == null)
				return;

			// Quitting makes Looper.loop return, which ends the thread.
			mSelf.quit();
			mSelf = null;
		}
	}

	// 事件服务类
	private final class NetworkThread extends Thread {
		private boolean mStopped;
		private NetTask mActive;
		private Vector<NetworkImpl> mImpls;
		private Vector<NetworkImpl> mExtends;
		private TaskObserver mObserver;

		private String mUrl;

		/**
		 * The poll interval while no task is assigned, and the pause after each send.
		 */
		private final int mIdleMs = 100;
		private final int mSleepMs = 20;

		public NetworkThread(TaskObserver observer) {
			mRunner = null;
			mStopped = true;

			mObserver = observer;

			mUrl = "";
			mImpls = new Vector<NetworkImpl>();
			mExtends = null;
		}

		public final synchronized boolean isActive() {
			return (mActive != null);
		}

		public final synchronized void feedTask(NetTask task) {
			if (task == null)
				return;

			Logger.debug("Feed a new task, type = " + task.getType());

			mActive = task;

			Logger.debug("Assign a new task.");

			doStart();
			// wakeup all tasks
			notifyAll();
		}

		/**
		 * A protocol of 0 cancels every built-in implementation; any other value cancels only
		 * those with that id. Extensions in mExtends are not touched.
		 */
		public final void doCancel(int protocol) {
			if (mImpls == null)
				return;

			int count = mImpls.size();
			NetworkImpl impl = null;
			for (int index = 0; index < count; index++) {
				impl = mImpls.elementAt(index);
				if (impl == null)
					continue;

				if (protocol != 0 && impl.getProtocol() != protocol)
					continue;

				impl.doCancel();
			}
		}

		/**
		 * Extensions must use a protocol id above 100, and each id can be registered only once.
		 * For example, adding two impls with id 101 returns true, then false. getImpl looks at
		 * extensions only when no built-in instance has the id.
		 */
		public final boolean addImpl(NetworkImpl impl) {
			if (impl == null)
				return false;

			int type = impl.getProtocol();
			if (type <= 100) {
				Logger.debug("Invalid type for extend!");
				return false;
			}

			if (mExtends != null) {
				NetworkImpl network;
				int count = mExtends.size();
				for (int index = 0; index < count; index++) {
					network = mExtends.elementAt(index);
					if (type == (network != null ? network.getProtocol() : 0)) {
						Logger.debug("Already exists!");
						return false;
					}
				}
			} else {
				mExtends = new Vector<NetworkImpl>();
			}

			return mExtends.add(impl);
		}

		// Run thread.
		private void doStart() {
			// The thread is started on the first fed task. doStop only sets the flag, and run
			// leaves its loop at the next check.
			if (mStopped != true)
				return;

			mStopped = false;
			start();
		}

		public final void doStop() {
			mStopped = true;
		}

		@Override
		public final void run() {
			try {
				// The loop polls rather than waits: with no task it sleeps 100 ms and checks
				// again. Any exception, including an interrupt during a sleep, ends the loop and
				// the thread.
				while (mStopped != true) {
					if (mActive == null) {
						sleep(mIdleMs);
						continue;
					}

					// A task whose host is null or empty is dropped here without a result
					// callback; the agent's armed timeout is what later reports it.
					synchronized (mActive) {
						mUrl = mActive.getHost();
						if (mUrl == null || mUrl.length() <= 0) {
							Logger.debug("Invalid URL for the task!");
							mActive = null;
							sleep(mIdleMs);
							continue;
						}

						sendTask(mActive);
						mActive = null;
					}

					sleep(mSleepMs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void sendTask(NetTask task) {
			Logger.debug("-- NetworkAgent sendTask --- ");

			NetworkImpl impl = getImpl(task != null ? task.getProtocol() : 0);
			if (impl != null)
				impl.sendTask(task);
		}

		/**
		 * Looks first for a cached built-in instance, then for a registered extension, and only
		 * then creates one by reflection for ids 1 to 4 and caches it in mImpls. Any other id logs
		 * an error and returns null, so sendTask sends nothing.
		 */
		private NetworkImpl getImpl(int protocol) {
			if (mImpls == null) {
				Logger.debug("Implementation array is empty!");
				return null;
			}

			NetworkImpl impl = searchImpl(protocol, mImpls);
			if (impl == null) {
				impl = searchImpl(protocol, mExtends);
			}

			if (impl == null) {
				switch (protocol) {
				case 1:
					impl = getNetworkImpl("com.gardevo.network.HttpImpl");
					break;
				case 2:
					impl = getNetworkImpl("com.gardevo.network.HttpsImpl");
					break;
				case 3:
					impl = getNetworkImpl("com.gardevo.network.SocketImpl");
					break;
				case 4:
					impl = getNetworkImpl("com.gardevo.network.HttpCltImpl");
					break;
				default:
					Logger.error("Invalid protocol type!");
					break;
				}

				if (impl != null)
					mImpls.add(impl);
			}

			return impl;
		}

		/**
		 * The class needs a public constructor that takes a TaskObserver. A missing class or any
		 * failure while constructing is printed and gives null.
		 */
		private NetworkImpl getNetworkImpl(String name) {
			NetworkImpl impl = null;
			try {
				impl = (NetworkImpl) Class
						.forName(name)
						.getConstructor(new Class[] { TaskObserver.class })
						.newInstance(new Object[] { mObserver });
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return impl;
		}

		/**
		 * Null entries count as protocol 0, and a null array is treated as empty.
		 */
		private NetworkImpl searchImpl(int protocol, Vector<NetworkImpl> array) {
			NetworkImpl impl;
			int count = array != null ? array.size() : 0;
			for (int index = 0; index < count; index++) {
				impl = array.elementAt(index);
				int id = (impl != null ? impl.getProtocol() : 0);
				if (id == protocol)
					return impl;
			}

			return null;
		}
	}

	public NetworkAgent() {
		initialize();
	}

	/**
	 * Runs doStop when the garbage collector finalizes the agent.
	 */
	@Override
	public final void finalize() {
		doStop();
	}

	/**
	 * Cancels everything, tells the runner to leave its loop, quits and interrupts the looper
	 * thread, then drops the queue and the pool. With mRunner null afterwards, addTask still
	 * queues tasks but sendNextTask returns false.
	 */
	public final void doStop() {
		doCancel(0);

		if (mRunner != null) {
			mRunner.doStop();
			mRunner = null;
		}

		if (mLooperThread != null) {
			mLooperThread.doStop();
			mLooperThread.interrupt();
			mLooperThread = null;
		}

		mCurrent = null;
		mObserver = null;

		if (mQueue != null) {
			mQueue.clear();
			mQueue = null;
		}

		if (mRecycle != null) {
			mRecycle.clear();
			mRecycle = null;
		}
	}

	/**
	 * Returns false for a null task or an empty host. Example with queued priorities [3, 2, 2]: a
	 * new 3 scans back to index 0 and lands at position 1, giving [3, 3, 2, 2]. A new 2 matches
	 * index 2 and is appended. With a queue of [2, 2], a new 3 matches nothing and goes to
	 * position 0, as any task added to an empty queue does. Only position 0 makes sendNextTask
	 * check for preemption.
	 */
	public final boolean addTask(NetTask task) {
		if (task == null)
			return false;

		String host = task.getHost();
		if (host == null || host.length() <= 0) {
			Logger.error("The host address for the task is empty");
			return false;
		}

		if (mQueue == null) {
			mQueue = new Vector<NetTask>();
		}

		int position = 0;

		int priority = task.getPriority();
		int size = mQueue.size();

		// insert after the last task with the same or higher priority
		int index = size - 1;
		NetTask active;
		while (index >= 0) {
			active = mQueue.elementAt(index);
			if (active != null && active.getPriority() >= priority) {
				position = index + 1;
				break;
			}
			index--;
		}

		if (position >= size) {
			mQueue.add(task);
		} else {
			mQueue.insertElementAt(task, position);
		}

		sendNextTask(position == 0);

		return true;
	}

	public final boolean addNetworkImpl(NetworkImpl impl) {
		return mRunner != null ? mRunner.addImpl(impl) : false;
	}

	public final synchronized NetTask obtainTask(String host, int port,
			int type, int protocol, int method, NetTask.IObserver observer) {
		// Reuses the most recently pooled task. Otherwise a new task is created and marked
		// recyclable, so addRecycle will pool it later.
		int size = mRecycle != null ? mRecycle.size() : 0;
		if (size > 0) {
			NetTask task = mRecycle.remove(size - 1);
			task.update(host, port, type, protocol, method, observer);
			return task;
		}

		NetTask task = new NetTask(host, port, type, protocol, method, observer);
		task.setRecyclable(true);

		return task;
	}

	/**
	 * With checkPri set and a queue head of strictly higher priority, the current task's timeout
	 * is dropped, its data callback gets null data, and it is recycled. If that happened, or
	 * mLocked is set, or the runner still holds an assigned task, a KEventSendTask is posted so
	 * the looper retries. Otherwise the head is removed, a fresh 60 s timeout is armed and the
	 * task is fed to the runner. Returns true only when a task was fed.
	 */
	private synchronized boolean sendNextTask(boolean checkPri) {
		if (mRunner == null) {
			return false;
		}

		int size = mQueue != null ? mQueue.size() : 0;

		boolean setnull = false;
		if (mCurrent != null) {
			if (checkPri && size > 0) {
				int priority = mCurrent.getPriority();
				if (mQueue.elementAt(0).getPriority() > priority) {
					setnull = true;

					if (mHandler != null) {
						mHandler.removeMessages(KEventTimeout);
					}

					mCurrent.handleData(null, mCurrent.getType(), 6);

					addRecycle(mCurrent);
					mCurrent = null;
				}
			}

			if (setnull || mLocked) {
				sendMessage(KEventSendTask, false, 0);
				return false;
			}
		}

		if (mRunner.isActive()) {
			sendMessage(KEventSendTask, false, 0);

			return false;
		}

		if (size <= 0) {
			return false;
		}

		mCurrent = mQueue.remove(0);
		if (mCurrent == null) {
			return false;
		}

		// Arm the timeout for the current task
		sendMessage(KEventTimeout, true, 60000);

		mRunner.feedTask(mCurrent);

		// notify to sending task
		notifyAll();

		return true;
	}

	/**
	 * With clear set, pending messages of this code are removed first. Otherwise a message already
	 * pending makes the call do nothing, so at most one message per code waits. Nothing is posted
	 * before the looper thread has created mHandler, or after doStop.
	 */
	final void sendMessage(int message, boolean clear, int delay) {
		if (mHandler == null || mLooperThread == null)
			return;

		if (clear) {
			mHandler.removeMessages(message);
		}

		if (mHandler.hasMessages(message))
			return;

		Message msg = Message.obtain();
		msg.what = message;
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * A type of 0 or less cancels everything. Queued matches are removed and recycled from the
	 * back, so the indices still to be visited stay valid. The current task is cancelled only when
	 * the type is 0 or matches it. Its protocol selects which implementations get doCancel, and
	 * all of them get it when there is no current task.
	 */
	public final synchronized void doCancel(int type) {
		int size = mQueue != null ? mQueue.size() : 0;
		NetTask task;
		for (int index = size - 1; index >= 0; index--) {
			task = mQueue.elementAt(index);
			if (task == null)
				continue;

			if (type > 0 && task.getType() != type)
				continue;

			mQueue.remove(index);
			addRecycle(task);
		}

		if (type > 0 && (mCurrent == null || mCurrent.getType() != type)) {
			return;
		}

		if (mRunner != null) {
			mRunner.doCancel(mCurrent != null ? mCurrent.getProtocol() : 0);
		}

		if (mCurrent != null) {
			addRecycle(mCurrent);
			mCurrent = null;
		}
	}

	private void initialize() {
		mQueue = null;
		mRecycle = null;

		mCurrent = null;
		mLocked = false;

		mLooperThread = new EventLooperThread();
		mLooperThread.start();

		mObserver = new TaskObserver() {
			// 处理服务器返回的数据
			@Override
			public void onNewData(NetTask task, byte data[], int offset, int length) {
				// Chunks are dropped when no task is current or when the reporting task's type
				// differs from the current one.
				if (task == null || mCurrent == null)
					return;

				int type = task.getType();
				if (mCurrent.getType() != type) {
					return;
				}

				task.handleData(data, offset, length);
			}

			@Override
			public void onResult(NetTask task, byte data[], int code) {
				// The pending timeout is withdrawn before the lock is taken and the result is
				// handled.
				if (mHandler != null) {
					mHandler.removeMessages(KEventTimeout);
				}

				// Runs on the runner thread: the agent's lock keeps it apart from sendNextTask,
				// doCancel and the timeout on the looper thread.
				synchronized (NetworkAgent.this) {
					// With no current task, as after a cancel or a timeout, nothing is delivered
					// and only the next send is scheduled.
					if (task == null || mCurrent == null) {
						sendMessage(KEventSendTask, false, 0);
						return;
					}

					// lock
					mLocked = true;

					// While mLocked is true, a sendNextTask reached from inside handleResult on
					// this thread posts a retry instead of taking a new task, because the agent's
					// monitor is reentrant.
					int type = task.getType();
					if (mCurrent.getType() == type) {
						task.handleResult(data, type, code);
					}

					// Both the current task and the reporting task are recycled; addRecycle also
					// ignores a task that is already in the pool.
					addRecycle(mCurrent);
					if (task != mCurrent) { // avoid recycle twice
						addRecycle(task);
					}

					mCurrent = null;

					// unlock
					mLocked = false;

					sendMessage(KEventSendTask, false, 0);
				}
			}
		};

		mRunner = new NetworkThread(mObserver);
	}

	// add to recycle - multithread access
	final synchronized void addRecycle(NetTask task) {
		// Tasks that are not recyclable are left alone. The identity scan keeps a task from
		// entering the pool twice, so clear runs only when a task is newly pooled.
		if (task == null || !task.isRecyclable())
			return;

		int index, length = mRecycle != null ? mRecycle.size() : 0;
		for (index = 0; index < length; index++) {
			if (mRecycle.elementAt(index) == task) {
				return;
			}
		}

		task.clear();

		// only recyclable tasks will be reused.
		if (mRecycle == null) {
			mRecycle = new Vector<NetTask>();
		}

		mRecycle.add(task);
	}

	private synchronized void processEvent(int what, Object object) {
		switch (what) {
		case KEventSendTask: {
			sendNextTask(false);
			break;
		}

		// 处理服务器代码返回超时
		case KEventTimeout: {
			NetTask task = mCurrent;
			if (task != null) {
				doCancel(task.getType());

				// doCancel has cleared mCurrent, so the timed-out task is told here; the
				// observer, given no current task, then schedules the next send.
				task.handleResult(null, task.getType(), 1);
				if (mObserver != null) {
					mObserver.onResult(mCurrent, null, 1);
				}
			}
			break;
		}

		default:
			break;
		}
	}
}
