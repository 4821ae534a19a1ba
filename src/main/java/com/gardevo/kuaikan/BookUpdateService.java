/*
 * Background service that checks the server for the latest details of the unfinished books on the
 * shelf and applies any new chapters. scheduleCheck keeps at most one delayed message 0 pending on
 * the handler. checkUpdate sends one request per unfinished book and records the book in
 * pendingUpdates under the request id. onUpdateResult takes one finished request; it updates the
 * stored book, broadcasts the change, may queue a chapter download and posts a notification. Once
 * every pending request of the round has answered, it schedules the next delayed check.
 */
package com.gardevo.kuaikan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.app.Service;
import android.support.v4.app.NotificationCompat;

import com.gardevo.kuaikan.data.BookShelfTable;
import com.gardevo.kuaikan.util2.AppInitializer;
import com.gardevo.kuaikan.data.CacheLoadTask;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.download.DownloadTask;
import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.config.RequestConfig;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.settings.AppConfig;
import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BookUpdateService extends Service {
    static final String TAG = BookUpdateService.class.getSimpleName();

    /**
     * Maps request id to the shelf book it asks about; an empty map means the current round is
     * finished. Null until the first checkUpdate.
     */
    HashMap<Integer, CachedBook> pendingUpdates = null;
    /**
     * Set by the first start command and never cleared in this class, so later starts return
     * without scheduling.
     */
    private boolean isRunning = false;

    Handler handler = new BookUpdateHandler(this);

    /**
     * Response callback passed to every update request.
     */
    HttpRequest.ResponseCallback updateListener = new BookUpdateCallback(this);

    /**
     * Only the first start acts. With no intent or no extras it schedules the regular delayed
     * check, and a from value of 1 or 3 checks immediately; any other from value schedules nothing
     * on that start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand. mIsRunning=" + isRunning);
        if (isRunning) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            if (!isRunning) {
                isRunning = true;
            }
            if (intent == null || intent.getExtras() == null) {
                scheduleCheck(false);
            } else {
                Bundle extras = intent.getExtras();
                int from = extras.getInt("from");
                if (from == 1 || from == 3) {
                    scheduleCheck(true);
                }
            }

            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Puts from into the extras read by onStartCommand; a null context does nothing.
     */
    static public void start(Context context, int from) {
        if (context != null) {
            Intent intent = new Intent(context, BookUpdateService.class);
            Bundle extras = new Bundle();
            extras.putInt("from", from);
            intent.putExtras(extras);
            context.startService(intent);
        }
    }

    final void scheduleCheck(boolean checkImmediately) {
        // Dropping any pending message first keeps at most one check scheduled, so repeated calls
        // reset the delay instead of stacking checks.
        handler.removeMessages(0);
        if (checkImmediately) {
            handler.sendEmptyMessageDelayed(0, 0);
        } else {
            // 网络类型 0 为 WIFI
            int interval = 3600000;
            // Delays are in milliseconds: 3600000 is one hour off WIFI, 600000 is ten minutes on
            // WIFI.
            if (ConnectionUtil.getNetworkType(this) == 0) {
                interval = 600000;
            }
            LogUtil.d("BookUpdateService -> checkUpdate interval : " + interval);
            handler.sendEmptyMessageDelayed(0, interval);
        }
    }

    /**
     * 为书架上未完结的书籍逐本请求更新信息
     */
    final void checkUpdate() {
        // -1 means no network, and then no requests are sent.
        if (ConnectionUtil.getNetworkType(this) != -1) {
            String url = UrlBuilder.buildUrl(10);
            // An invalid base URL likewise skips the whole round.
            if (TextUtil.isValidUrl(url)) {
                AppInitializer.init(getApplicationContext());
                ArrayList<CachedBook> books = BookShelfTable.getInstance().getAllBooks();
                if (books != null) {
                    // The map is created once and cleared at the start of each round.
                    if (pendingUpdates == null) {
                        pendingUpdates = new HashMap<>();
                    } else {
                        pendingUpdates.clear();
                    }
                    for (int i = 0; i < books.size(); i++) {
                        CachedBook book = books.get(i);
                        // Books with finishFlag 1 are skipped.
                        if (book.finishFlag != 1) {
                            String bookUrl = url + book.resourceId;
                            LogUtil.d("BookUpdateService -> getBookUpdateInfo bookId : " + book.resourceId);
                            HttpRequest request = HttpRequest.newGetRequest(bookUrl, updateListener, RequestConfig.getInstance());
                            // Registered before execute so the result can find its book by request
                            // id.
                            pendingUpdates.put(request.requestId, book);
                            new CacheLoadTask(request).execute(new String[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理单本书籍的更新结果，全部返回后安排下一次检查
     */
    final void onUpdateResult(HttpRequest request) {
        if (request != null && request.result != null) {
            BookDetail detail = (BookDetail) request.result;
            CachedBook book = pendingUpdates.remove(Integer.valueOf(request.requestId));
            // Example: 105 chapters on the server against 100 stored gives newCount 5; zero or
            // fewer skips all updates and only the bookkeeping at the end runs.
            int newCount = detail.serialNum - book.serialNum;
            if (newCount > 0) {
                if (book.cacheType == 4) {
                    int networkType = ConnectionUtil.getNetworkType(this);
                    // Only books with cacheType 4 qualify. Off WIFI a download is queued only when
                    // fewer than 10 chapters lie past the last cached one: serialNum 105 with
                    // cacheLastChapterId 98 gives 7, so chapters from 99 are queued, while 120
                    // gives 22 and nothing is queued.
                    if (networkType == 0 || networkType != 0 && detail.serialNum - book.cacheLastChapterId < 10) {
                        DownloadTask task = new DownloadTask();
                        task.resourceId = detail.resourceId;
                        task.title = detail.resourceName;
                        task.total = detail.serialNum;
                        task.maxCount = 100;
                        task.serialId = book.cacheLastChapterId + 1;
                        task.status = 4;
                        task.notifyEnabled = false;
                        DownloadManager.getInstance().addTask(task);
                    }
                }
                book.serialNum = detail.serialNum;
                book.lastSerialId = detail.lastSerialId;
                book.lastSerialName = detail.lastSerialName;
                book.lastUpdateTime = detail.lastUpdateTime;
                book.latestInfo = detail.latestInfo;
                book.latestStatus = detail.latestStatus;
                // Books with fatteningFlag 1 get fattenChapterCount = serialNum -
                // fattenStartChapterId, e.g. 105 - 90 = 15, saved through updateFattenCount; other
                // books are saved through updateBookDetail.
                if (book.fatteningFlag == 1) {
                    book.fattenChapterCount = detail.serialNum - book.fattenStartChapterId;
                    BookShelfTable.getInstance().updateFattenCount(book);
                } else {
                    BookShelfTable.getInstance().updateBookDetail(book);
                }

                LogUtil.d("BookUpdateService -> sendUpdateBroadcast bookId : " + book.resourceId);
                // Carries the book id and the new chapter fields, so a receiver can update that
                // one book.
                Intent intent = new Intent();
                intent.setAction("com.gardevo.kuaikan.action.UPDATE_BOOKSHELF");
                intent.putExtra("resourceid", book.resourceId);
                intent.putExtra("serialnum", detail.serialNum);
                intent.putExtra("lastserialid", detail.lastSerialId);
                intent.putExtra("lastserialname", detail.lastSerialName);
                intent.putExtra("lastupdatetime", detail.lastUpdateTime);
                sendBroadcast(intent);

                if (book.fatteningFlag == 1) {
                    // For fattened books the notification and the fatten-area broadcast happen
                    // only once isFattenLimitReached holds; the broadcast is sent even when
                    // notifications are off.
                    if (book.isFattenLimitReached()) {
                        if (AppConfig.isUpdateNotifyEnabled()) {
                            try {
                                // forName throws the checked ClassNotFoundException, hence the
                                // catch; if it is thrown, the notification is skipped.
                                Intent notifyIntent = new Intent(this, Class.forName(FattenActivity.class.getName()));
                                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                Notification notification = new NotificationCompat.Builder(this)
                                        .setContentTitle(book.resourceName)
                                        .setContentText("\u5df2\u7ecf\u517b\u80a5\u4e86" + book.fattenChapterCount
                                                + "\u7ae0\uff0c\u8d76\u5feb\u53bb\u5bb0\u6740\u5427\uff01")
                                        .setSmallIcon(R.drawable.icon).setWhen(System.currentTimeMillis()).getNotification();
                                notification.defaults = Notification.DEFAULT_VIBRATE;
                                notification.contentIntent = pendingIntent;
                                notification.flags = Notification.FLAG_AUTO_CANCEL;
                                notification.iconLevel = 1;
                                notification.icon = R.drawable.icon;
                                notification.tickerText = book.resourceName
                                        + " \u5df2\u7ecf\u517b\u80a5\u4e86\uff0c\u8d76\u5feb\u53bb\u5bb0\u6740\u5427\uff01";
                                // The numeric book id is the notification id, so a newer update
                                // for the same book replaces its earlier notification; resourceId
                                // must parse as an int.
                                notificationManager.notify(Integer.parseInt(book.resourceId), notification);
                            } catch (ClassNotFoundException e) {
                            }
                        }
                        sendBroadcast(new Intent("com.sun.zbook.action.UPDATE_FATTEN_AREA"));
                    }
                } else {
                    if (AppConfig.isUpdateNotifyEnabled()) {
                        try {
                            Intent notifyIntent = new Intent(this, Class.forName(MainActivity.class.getName()));
                            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification notification = new NotificationCompat.Builder(this).setContentTitle(book.resourceName)
                                    .setContentText(getString(R.string.bookupdateservice_latest_chapter)
                                            + "\uff1a" + detail.lastSerialName).setSmallIcon(R.drawable.icon)
                                    .setWhen(System.currentTimeMillis()).getNotification();
                            notification.defaults = Notification.DEFAULT_VIBRATE;
                            notification.contentIntent = pendingIntent;
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notification.iconLevel = 1;
                            notification.icon = R.drawable.icon;
                            String updateText = getString(R.string.bookupdateservice_update);
                            // The %d in the update string is replaced by newCount, e.g. 5.
                            notification.tickerText = book.resourceName + " " + updateText.replace("%d", String.valueOf(newCount));
                            notificationManager.notify(Integer.parseInt(book.resourceId), notification);
                        } catch (ClassNotFoundException e) {
                        }
                    }
                }
            }
        }
        // Failed or empty results also leave the map here, so the round can still finish.
        if (request != null) {
            pendingUpdates.remove(Integer.valueOf(request.requestId));
        }
        // The last answer of a round schedules the next regular check.
        if (pendingUpdates.isEmpty()) {
            scheduleCheck(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
