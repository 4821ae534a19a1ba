/*
 * Runs app downloads as rows of a private SQLite table, each fetched by a DownloadRunnable handed
 * to ThreadPoolUtil.execute. enqueue replaces any row for the same file and calls start, which
 * marks the row pending and registers its runnable in the running map. pause, resume, restart and
 * remove then act on that map and on the row's status. Every status or byte write goes through
 * write, which re-reads the row and calls notifyChange. The package-name entry points act on the
 * newest row of that package.
 */
package com.gardevo.kuaikan.util.download;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.gardevo.kuaikan.util2.CacheDirUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * App downloads (game centre and browser). Files are fetched over HTTP (HttpURLConnection, so the
 * device proxy applies) into the download cache dir, first as "<path>.tmp", renamed to the path
 * when complete. Each download is a row of the app's own store, with the columns and status codes
 * of android.app.DownloadManager plus app_icon_url and package. Every change is broadcast as
 * android.intent.action.DOWNLOAD_UPDATE_STATUS with a DownloadTask (key.download.status), and
 * cursors from queryDownloading() are told of it.
 */
public final class AppDownloadManager {

	private static final String ACTION_UPDATE_STATUS = "android.intent.action.DOWNLOAD_UPDATE_STATUS";
	private static final String KEY_DOWNLOAD_STATUS = "key.download.status";

	/**
	 * This class uses it only as the notification key for queryDownloading's cursors.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://com.gardevo.kuaikan.appdownload/downloads");

	private static final String TABLE = "downloads";
	private static final String COLUMN_ICON_URL = "app_icon_url";
	private static final String COLUMN_PACKAGE = "package";
	private static final String COLUMN_PATH = "path";
	/**
	 * Sets the column order of every full-row query; toTask and load look columns up by name, not
	 * by position.
	 */
	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
			DownloadManager.COLUMN_TITLE, COLUMN_ICON_URL, COLUMN_PACKAGE, COLUMN_PATH,
			DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
			DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
			DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP };

	/**
	 * Package-visible so that DownloadItem can load its row. It stays null until getInstance has
	 * run, and items made before then keep their defaults.
	 */
	static AppDownloadManager instance;

	private final Context context;
	private final Store store;
	/** The downloads running in this process, by id. */
	private final HashMap<Long, DownloadRunnable> running = new HashMap<Long, DownloadRunnable>();

	/**
	 * Where a download goes: dir (ending with "/") + fileName + suffix.
	 */
	public static class DownloadRequest {
		public String url;
		public String title;
		public String iconUrl;
		public String packageName;
		public String dir;
		public String fileName;
		public String suffix;

		String getPath() {
			return dir + fileName + suffix;
		}
	}

	public static synchronized AppDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppDownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	private AppDownloadManager(Context context) {
		this.context = context;
		this.store = new Store(context);
		// Nothing runs in a new process: what was running is paused.
		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PAUSED);
		values.put(DownloadManager.COLUMN_REASON, DownloadManager.PAUSED_UNKNOWN);
		// Marking these rows paused lets resume, which accepts only paused rows, take them up
		// again. Their .tmp files are kept, so they continue where they stopped.
		store.getWritableDatabase().update(TABLE, values, DownloadManager.COLUMN_STATUS + " IN (?,?)",
				new String[] { String.valueOf(DownloadManager.STATUS_PENDING),
						String.valueOf(DownloadManager.STATUS_RUNNING) });
	}

	/**
	 * The file is named after the package, else after the url's file; the suffix is the url file's
	 * extension, ".apk" if it has none.
	 */
	public static DownloadRequest createRequest(String url, String name, String iconUrl, String packageName) {
		DownloadRequest request = new DownloadRequest();
		request.url = url;
		request.title = name;
		request.iconUrl = iconUrl;
		request.packageName = packageName;
		request.dir = CacheDirUtil.getDownloadDirPath();

		// Example: a last segment "game.v2.apk" gives suffix ".apk" and, without a package, the
		// file name "game.v2".
		String file = url == null ? null : Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(file)) {
			// A url with no path segment is named by its hash code, and a null url by 0.
			file = String.valueOf(url == null ? 0 : url.hashCode());
		}
		int dot = file.lastIndexOf('.');
		// dot > 0 keeps a leading dot as part of the name: ".cfg" gets suffix ".apk" and name
		// ".cfg".
		request.suffix = dot > 0 ? file.substring(dot) : ".apk";
		request.fileName = !TextUtils.isEmpty(packageName) ? packageName : (dot > 0 ? file.substring(0, dot) : file);
		return request;
	}

	/**
	 * True when the request's file has been downloaded whole.
	 */
	public static boolean isDownloaded(Context context, DownloadRequest request) {
		// Only the final path is checked; the transfer writes to .tmp and renames it here only
		// when complete.
		return new File(request.getPath()).exists();
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a non-activity context such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.d("AppDownloadManager -> installApk no installer for " + path);
		}
	}

	/**
	 * Adds the download (replacing an earlier one of the same file) and starts it.
	 */
	public long enqueue(DownloadRequest request) {
		String path = request.getPath();
		// Rows for the same path are removed first. That also cancels their runnables and deletes
		// their .tmp files, so the new row starts from byte 0.
		Cursor cursor = store.getReadableDatabase().query(TABLE, new String[] { DownloadManager.COLUMN_ID },
				COLUMN_PATH + "=?", new String[] { path }, null, null, null);
		while (cursor.moveToNext()) {
			remove(cursor.getLong(0));
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_URI, request.url);
		values.put(DownloadManager.COLUMN_TITLE, request.title == null ? "" : request.title);
		values.put(COLUMN_ICON_URL, request.iconUrl);
		values.put(COLUMN_PACKAGE, request.packageName);
		values.put(COLUMN_PATH, path);
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
		values.put(DownloadManager.COLUMN_REASON, 0);
		// -1 means the size is unknown until the server answers; toTask reports 0% while the total
		// is not positive.
		values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, -1);
		values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
		values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
		// The new id is the key for the running map, the broadcasts and every id-based method.
		long id = store.getWritableDatabase().insert(TABLE, null, values);
		start(id);
		return id;
	}

	/**
	 * The unfinished downloads of apps, by package (a new map each call).
	 */
	public HashMap<String, DownloadTask> getDownloadingTasks() {
		HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
		// Rows are ordered by id ascending, so for a package with several unfinished rows the
		// newest overwrites the rest in the map. Rows without a package, such as DownloadHelper's,
		// are left out.
		Cursor cursor = store.getReadableDatabase().query(TABLE, COLUMNS, DownloadManager.COLUMN_STATUS + "!=?",
				new String[] { String.valueOf(DownloadManager.STATUS_SUCCESSFUL) }, null, null,
				DownloadManager.COLUMN_ID);
		while (cursor.moveToNext()) {
			DownloadTask task = toTask(cursor);
			if (!TextUtils.isEmpty(task.packageName)) {
				tasks.put(task.packageName, task);
			}
		}
		cursor.close();
		return tasks;
	}

	/**
	 * The android.app.DownloadManager status of the download, 0 if there is none.
	 */
	public int getStatus(long id) {
		Cursor cursor = queryRow(id);
		// 0 matches none of the status constants, so pause and resume do nothing for a missing
		// row.
		int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		cursor.close();
		return status;
	}

	public void pause(long id) {
		// Cancelling under the lock keeps start and a finishing runnable from changing the map at
		// the same time. A transfer notices the flag at its next read.
		synchronized (running) {
			DownloadRunnable runnable = running.get(id);
			if (runnable != null) {
				runnable.cancel();
			}
		}
		// Only pending or running rows become paused; finished or failed rows keep their status.
		// The cancelled runnable writes no failure, so the paused status stands.
		int status = getStatus(id);
		if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
			update(id, DownloadManager.STATUS_PAUSED, DownloadManager.PAUSED_UNKNOWN, null, null);
		}
	}

	public void resume(long id) {
		// A failed row is left as it is; only restart sets it going again.
		if (getStatus(id) == DownloadManager.STATUS_PAUSED) {
			start(id);
		}
	}

	/**
	 * Downloads again from the start.
	 */
	public void restart(long... ids) {
		for (long id : ids) {
			// A row that is gone loads as an item with an empty path and is skipped.
			DownloadItem item = new DownloadItem(id);
			if (item.getPath().length() == 0) {
				continue;
			}
			pause(id);
			// Deleting the .tmp before start makes the runnable send no Range header and write the
			// file afresh.
			new File(item.getPath() + ".tmp").delete();
			// Bytes 0 and total -1 clear the old progress, so listeners see 0% at once.
			update(id, DownloadManager.STATUS_PENDING, 0, 0L, -1L);
			start(id);
		}
	}

	/**
	 * Stops the download and forgets it with its unfinished file (the finished file stays).
	 */
	public void remove(long id) {
		// The item is read before the delete, because the path comes from the row.
		DownloadItem item = new DownloadItem(id);
		pause(id);
		store.getWritableDatabase().delete(TABLE, DownloadManager.COLUMN_ID + "=?", new String[] { String.valueOf(id) });
		if (item.getPath().length() > 0) {
			new File(item.getPath() + ".tmp").delete();
		}
		// With the row gone, write could not broadcast, so this sends the id directly with no
		// package and 0%.
		notifyChange(id, null, 0);
	}

	public void pauseDownload(String packageName) {
		long id = findByPackage(packageName);
		if (id != -1) {
			pause(id);
		}
	}

	public void resumeDownload(String packageName) {
		long id = findByPackage(packageName);
		if (id != -1) {
			resume(id);
		}
	}

	public void restartDownload(String packageName) {
		long id = findByPackage(packageName);
		if (id != -1) {
			restart(id);
		}
	}

	/**
	 * The unfinished downloads, newest first, with the android.app.DownloadManager columns and
	 * app_icon_url; the cursor is told of every change.
	 */
	public Cursor queryDownloading() {
		// The cursor goes to the caller to close. Every notifyChange on CONTENT_URI reaches the
		// observers of this cursor.
		Cursor cursor = store.getReadableDatabase().query(TABLE, COLUMNS, DownloadManager.COLUMN_STATUS + "!=?",
				new String[] { String.valueOf(DownloadManager.STATUS_SUCCESSFUL) }, null, null,
				DownloadManager.COLUMN_ID + " DESC");
		cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
		return cursor;
	}

	/**
	 * The finished downloads, newest first.
	 */
	public List<DownloadItem> queryDownloaded() {
		List<DownloadItem> items = new ArrayList<DownloadItem>();
		// Ordered by last change, which for a finished row is when update marked it successful.
		// Each item then re-reads its row through load.
		Cursor cursor = store.getReadableDatabase().query(TABLE, new String[] { DownloadManager.COLUMN_ID },
				DownloadManager.COLUMN_STATUS + "=?", new String[] { String.valueOf(DownloadManager.STATUS_SUCCESSFUL) },
				null, null, DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP + " DESC");
		while (cursor.moveToNext()) {
			items.add(new DownloadItem(cursor.getLong(0)));
		}
		cursor.close();
		return items;
	}

	/** Fills the item from its row. */
	void load(DownloadItem item) {
		Cursor cursor = queryRow(item.getId());
		// A missing row leaves the item's defaults, including the empty path that restart and
		// remove test for.
		if (cursor.moveToFirst()) {
			item.path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
			item.title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
			item.iconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_ICON_URL));
			item.lastModified = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
			item.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
		}
		cursor.close();
	}

	private Cursor queryRow(long id) {
		return store.getReadableDatabase().query(TABLE, COLUMNS, DownloadManager.COLUMN_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
	}

	private long findByPackage(String packageName) {
		long id = -1;
		if (!TextUtils.isEmpty(packageName)) {
			// Newest row first, so a package's latest download is the one acted on. Returns -1
			// when the name is empty or has no row.
			Cursor cursor = store.getReadableDatabase().query(TABLE, new String[] { DownloadManager.COLUMN_ID },
					COLUMN_PACKAGE + "=?", new String[] { packageName }, null, null, DownloadManager.COLUMN_ID + " DESC");
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}

	private DownloadTask toTask(Cursor cursor) {
		DownloadTask task = new DownloadTask();
		task.id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		task.packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE));
		long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		// Example: 3,000,000 of 12,000,000 bytes gives 25; an unknown total of -1 gives 0.
		task.progress = total > 0 ? bytes * 100 / total : 0;
		return task;
	}

	private void start(long id) {
		// The item supplies the target path; the url is read separately because DownloadItem does
		// not load it.
		DownloadItem item = new DownloadItem(id);
		Cursor cursor = queryRow(id);
		String url = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)) : null;
		cursor.close();
		// No row, as after a remove or an insert that returned -1, means nothing is started.
		if (url == null) {
			return;
		}
		update(id, DownloadManager.STATUS_PENDING, 0, null, null);
		DownloadRunnable runnable = new DownloadRunnable(id, url, item.getPath());
		synchronized (running) {
			running.put(id, runnable);
		}
		ThreadPoolUtil.execute(runnable);
	}

	/** Writes the status (and the byte counts given) and tells the listeners. */
	private void update(long id, int status, int reason, Long bytes, Long total) {
		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_STATUS, status);
		values.put(DownloadManager.COLUMN_REASON, reason);
		// A null count leaves the stored value untouched, so status-only updates keep the
		// progress.
		if (bytes != null) {
			values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
		}
		if (total != null) {
			values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
		}
		// Every update moves the timestamp, which is the order queryDownloaded sorts by.
		values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
		write(id, values);
	}

	/** Writes the values into the download's row and tells the listeners. */
	private void write(long id, ContentValues values) {
		store.getWritableDatabase().update(TABLE, values, DownloadManager.COLUMN_ID + "=?",
				new String[] { String.valueOf(id) });

		// The row is read back so the broadcast carries the package and progress as stored; a row
		// removed meanwhile gets no broadcast.
		Cursor cursor = queryRow(id);
		if (cursor.moveToFirst()) {
			DownloadTask task = toTask(cursor);
			notifyChange(id, task.packageName, task.progress);
		}
		cursor.close();
	}

	private void notifyChange(long id, String packageName, long progress) {
		context.getContentResolver().notifyChange(CONTENT_URI, null);

		DownloadTask task = new DownloadTask();
		task.id = id;
		task.packageName = packageName;
		task.progress = progress;
		Intent intent = new Intent(ACTION_UPDATE_STATUS);
		intent.setPackage(context.getPackageName());
		// DownloadTask is Serializable, so it travels as an extra.
		intent.putExtra(KEY_DOWNLOAD_STATUS, task);
		context.sendBroadcast(intent);
	}

	/**
	 * Fetches one file, going on from the unfinished file when the server answers the range.
	 */
	private final class DownloadRunnable implements Runnable {
		final long id;
		final String url;
		final String path;
		volatile boolean cancelled;

		DownloadRunnable(long id, String url, String path) {
			this.id = id;
			this.url = url;
			this.path = path;
		}

		@Override
		public void run() {
			// What an earlier run left in the .tmp file sets the resume offset; the length is 0
			// when no file exists.
			File tmp = new File(path + ".tmp");
			long bytes = tmp.length();
			HttpURLConnection conn = null;
			try {
				// A pause between start and the pool running this ends the run here with no status
				// written.
				if (cancelled) {
					return;
				}
				update(id, DownloadManager.STATUS_RUNNING, 0, null, null);
				// The download dir may not exist yet.
				tmp.getParentFile().mkdirs();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (bytes > 0) {
					// Example: a .tmp of 4,000,000 bytes asks for "bytes=4000000-".
					conn.setRequestProperty("Range", "bytes=" + bytes + "-");
				}
				int code = conn.getResponseCode();
				// Any other code fails the run, and the partial file is kept for a later resume.
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					LogUtil.d("AppDownloadManager -> " + url + " answered " + code);
					fail(DownloadManager.ERROR_UNHANDLED_HTTP_CODE, bytes);
					return;
				}
				if (code == HttpURLConnection.HTTP_OK) {
					// A 200 means the server sent the whole file despite the range. Counting
					// restarts at 0, and the stream below overwrites the .tmp instead of appending
					// to it.
					bytes = 0;
				}
				long length = conn.getContentLength();
				// Continuing the example, a 206 with length 6,000,000 gives a total of 10,000,000.
				// An unknown length gives -1, which turns off both progress and the size check.
				long total = length < 0 ? -1 : bytes + length;
				ContentValues values = new ContentValues();
				values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
				values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
				// Writes the bytes and total without touching status, so a pause already recorded
				// stays.
				write(id, values);

				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(tmp, bytes > 0);
				byte[] buffer = new byte[8192];
				long lastProgress = total > 0 ? bytes * 100 / total : 0;
				int n;
				try {
					// Nothing read after a pause is written: a later run goes on with the file.
					while ((n = in.read(buffer)) != -1 && !cancelled) {
						out.write(buffer, 0, n);
						bytes += n;
						// Bytes are stored only when the whole percent changes, so a run makes at
						// most about a hundred writes and broadcasts, and none when the total is
						// unknown.
						long progress = total > 0 ? bytes * 100 / total : 0;
						if (progress != lastProgress) {
							lastProgress = progress;
							storeBytes(bytes);
						}
					}
				} finally {
					out.close();
					in.close();
				}

				// A cancelled run leaves the status to pause or remove.
				if (cancelled) {
					return;
				} else if (total > 0 && bytes != total) {
					fail(DownloadManager.ERROR_HTTP_DATA_ERROR, bytes);
				} else if (tmp.renameTo(new File(path))) {
					// The total is set to the bytes received, which also fills in a size that was
					// unknown.
					update(id, DownloadManager.STATUS_SUCCESSFUL, 0, bytes, bytes);
				} else {
					fail(DownloadManager.ERROR_FILE_ERROR, bytes);
				}
			} catch (IOException e) {
				LogUtil.d("AppDownloadManager -> " + url + " failed: " + e);
				// The on-disk length is stored, since that is where a later resume starts.
				fail(DownloadManager.ERROR_HTTP_DATA_ERROR, tmp.length());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				synchronized (running) {
					// The identity check keeps a newer runnable, started for the same id, in the
					// map.
					if (running.get(id) == this) {
						running.remove(id);
					}
				}
			}
		}

		/** Stops the run: a transfer under way ends at its next piece. */
		void cancel() {
			// volatile makes the flag, set on the caller's thread, visible to the worker's read
			// loop.
			cancelled = true;
		}

		/** Only the bytes are written: a pause meanwhile keeps its status. */
		private void storeBytes(long bytes) {
			ContentValues values = new ContentValues();
			values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
			write(id, values);
		}

		/** A failure; none is written once the download was paused or removed. */
		private void fail(int reason, long bytes) {
			if (!cancelled) {
				update(id, DownloadManager.STATUS_FAILED, reason, bytes, null);
			}
		}
	}

	private static final class Store extends SQLiteOpenHelper {
		Store(Context context) {
			// AUTOINCREMENT keeps the ids of removed rows from being given out again, so an id in
			// a late broadcast or map entry never belongs to a newer download.
			super(context, "app_download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + DownloadManager.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DownloadManager.COLUMN_URI + " TEXT, " + DownloadManager.COLUMN_TITLE + " TEXT, "
					+ COLUMN_ICON_URL + " TEXT, " + COLUMN_PACKAGE + " TEXT, " + COLUMN_PATH + " TEXT, "
					+ DownloadManager.COLUMN_STATUS + " INTEGER, " + DownloadManager.COLUMN_REASON + " INTEGER, "
					+ DownloadManager.COLUMN_TOTAL_SIZE_BYTES + " INTEGER, "
					+ DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR + " INTEGER, "
					+ DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
