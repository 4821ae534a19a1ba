/*
 * Shows the rows of a DownloadManager cursor as in-progress downloads, with title, progress bar,
 * speed, status, time and a pause/resume button. A parallel list of DownloadItem holds each row's
 * selection and status. It is rebuilt from the cursor on construction and on content change,
 * keeping selections by id. bindView indexes it by cursor position, so it must hold one item per
 * row in the same order. Speed comes from the bytes and time recorded at the previous bind of the
 * same download, kept in static maps. Button and row clicks go through changeStatus, which pauses,
 * resumes or restarts the download and briefly disables the clicked view.
 */
package com.gardevo.kuaikan.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.kuaikan.util.download.DownloadItem;
import com.gardevo.kuaikan.util.download.DownloadItemView;
import com.gardevo.kuaikan.util.download.DownloadStatusUtil;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;
import com.gardevo.libs.util.DirectoryUtil;
import com.gardevo.libs.util.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public final class DownloadingListAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private List<DownloadItem> items = new ArrayList<DownloadItem>();
	boolean selectMode; // 是否是选择模式
	
	// 各下载任务上次刷新时的时间与已下载字节数
	static HashMap<Long,Long> lastTimeMap = new HashMap<Long,Long>();
	/**
	 * The maps are static, so their entries outlive this adapter and are shared by every instance;
	 * a download's entries are dropped once its bytes reach its total.
	 */
	static HashMap<Long,Long> lastBytesMap = new HashMap<Long,Long>();
	
	private DateFormat dateFormat;  
	private DateFormat timeFormat;
	
	/**
	 * Column indexes are resolved once in the constructor and reused for every row.
	 */
	private final int idColumn;
	private final int titleColumn;
	private final int statusColumn;
	private final int reasonColumn;
	private final int totalSizeColumn;
	private final int bytesSoFarColumn;
	private final int lastModifiedColumn;
	/**
	 * Static, and set only when the cursor has an app_icon_url column; a failed lookup is printed
	 * and ignored.
	 */
	private static int iconUrlColumn;
	
	DownloadItemView.ItemActionListener listener;
	
	private AppDownloadManager downloadHelper;
	private Cursor cursor;

	private Context context;
	
	@SuppressWarnings("deprecation")
	public DownloadingListAdapter(Context context, Cursor c, DownloadItemView.ItemActionListener listener, AppDownloadManager helper) {
		super(context, c);
		
		this.context = context;
		cursor = c;
		downloadHelper = helper;
		this.inflater = LayoutInflater.from(this.context);
		this.listener = listener;
		
        // Downloads changed before today show a short date, and today's show hour:minute; see
        // bindView.
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);  
        timeFormat = new SimpleDateFormat("HH:mm");
        
		// getColumnIndexOrThrow makes construction fail if any of these standard DownloadManager
		// columns is missing.
		idColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
		titleColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
		statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
		reasonColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
		totalSizeColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
		bytesSoFarColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
		lastModifiedColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP);
		
		try {
			
			iconUrlColumn = cursor.getColumnIndexOrThrow("app_icon_url");
		}catch(Exception e) {
			
			e.printStackTrace();
		}
		
		items = loadItems(cursor);
	}
	
	/**
	 * Walks the cursor from its first row and makes one item per row, in row order, copying the
	 * selection flag of the current item with the same id. An exception stops the walk and returns
	 * the items made so far. The cursor is left past its last row.
	 */
	private List<DownloadItem> loadItems(Cursor cursor) {
		
		List<DownloadItem> loadItems = new ArrayList<DownloadItem>();
		
		try {
			
			if(cursor != null) {
				
				cursor.moveToFirst();

				while(!cursor.isAfterLast()) {
					
					long downloadId = this.cursor.getLong(idColumn);
					DownloadItem item = new DownloadItem(downloadId);
					
					for(DownloadItem oldItem : items) {
						
						if(oldItem.getId() == downloadId) {

							item.setSelected(oldItem.isSelected());
							break;
						}
					}
					
					loadItems.add(item);
					cursor.moveToNext();
				}
			}
			
		}catch(Exception e) {
			
			e.printStackTrace();
		}
		
		return loadItems;
	}

	/**
	 * The cursor was queried again after a change in the download store: items follow its rows
	 * again.
	 */
	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		items = loadItems(cursor);
	}

	/**
	 * Only stores the flag; rows change at their next bind.
	 */
	public void setSelectMode(boolean selectMode) {
		
		this.selectMode = selectMode;
	}
	
	/**
	 * Sets every item's flag and redraws, so the bound checkboxes follow.
	 */
	public void selectAll(boolean select) {
		
		if(select) {

			for(DownloadItem item : items)
				item.setSelected(true);
			
		}else {
			
			for(DownloadItem item : items)
				item.setSelected(false);
		}
		
		this.notifyDataSetChanged();
	}
	
	public List<DownloadItem> getItems() {
		
		return items;
	}
	
	/**
	 * Selected downloads are removed and their files deleted. Unselected items keep their order,
	 * and the cursor is queried again at once, so its rows match them.
	 */
	public void deleteSelected() {
		
		List<DownloadItem> newItems = new ArrayList<DownloadItem>();
		
		for(DownloadItem item : items) {
			
			if(item.isSelected()) {
				
				downloadHelper.remove(item.getId());
				DirectoryUtil.deleteFile(item.getPath());
				
			}else {
				
				newItems.add(item);
			}
		}

		cursor.requery();
		items = newItems;
		this.notifyDataSetChanged();
	}
	 
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View v = inflater.inflate(R.layout.activity_downloading_app_list_item, parent, false);
		
		// 清空新视图及暂停按钮上的下载任务Id
		v.setTag(null);
		ImageView pauseBtn = (ImageView) v.findViewById(R.id.download_pause);
		pauseBtn.setTag(null);

		return v;
	}

	@Override
	public void bindView(final View v, Context context, Cursor cursor) {
		
		LogUtil.d("DownloadingListAdapter -> bindView.");
		
		// Any exception while binding, including an unknown status, is printed and leaves the row
		// partly updated.
		try {
			
			TextView titleView = (TextView) v.findViewById(R.id.download_title);
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.download_progress);
			TextView progressText = (TextView) v.findViewById(R.id.size_text);
			TextView statusText = (TextView) v.findViewById(R.id.status_text);
			TextView lastModifiedView = (TextView) v.findViewById(R.id.last_modified_date);
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.download_cb);
			LinearLayout cancelLinearLayout = (LinearLayout) v.findViewById(R.id.downloading_cancel_ll);
			ImageView iconImageView = (ImageView) v.findViewById(R.id.download_icon); 
			ImageView pauseView = (ImageView) v.findViewById(R.id.download_pause);
			
			String iconUrlStr = cursor.getString(iconUrlColumn);
			LogUtil.d("DownloadingListAdapter -> bindView iconUrlStr : " + iconUrlStr);
			
			if(!TextUtils.isEmpty(iconUrlStr))
				ImageLoaderUtil.getImageLoader().displayImage(iconUrlStr, iconImageView, ImageLoaderUtil.getDisplayOptions(), ImageLoaderUtil.getFadeListener());
			
			long downloadId = cursor.getLong(idColumn);
			
			pauseView.setTag(downloadId); // 设置下载任务Id，改变状态时用找到对应的下载任务
			// The row carries the id too, because the row click listener also passes the row
			// itself to changeStatus.
			v.setTag(downloadId);
			
			// The item at the cursor's position is taken to be this row's download.
			DownloadItem item = items.get(cursor.getPosition());
	
			int downloadStatus = cursor.getInt(statusColumn);
			
			item.setStatus(downloadStatus);	// 保存下载任务的状态
			
			String title = cursor.getString(titleColumn); 
			if (title.length() == 0) {
				
				title = this.context.getResources().getString(R.string.unknown_file);
			}
			
			titleView.setText(title);

			long total  = cursor.getLong(totalSizeColumn); // 下载任务bytes数量
			long progress = cursor.getLong(bytesSoFarColumn); // 当前已下载bytes数量

			// Percent done for the bar: 512 of 2048 bytes gives 25. A total of -1, which
			// DownloadManager reports while the size is unknown, gives 0.
			long downloadProgress = 0;
			if (total == -1) { // 没有bytes数量
				
				downloadProgress = 0;
				
			}else {
				
				downloadProgress = (int) ((progress * 100) / total);
				if (downloadProgress < 0)
					downloadProgress = 0;
			}
			
			// 获取距上次刷新的时间间隔， 计算公式 T = t2 - t1
			long elapsedMillis = 0; // 默认0
            if (lastTimeMap.containsKey(downloadId)) { // 存在此下载任务的上次记录

        		long time = System.currentTimeMillis();
        		elapsedMillis = time - lastTimeMap.get(downloadId);
        		lastTimeMap.remove(downloadId);
                lastTimeMap.put(downloadId, time);
                
            } else {

                // The first bind of a download only records a baseline, so no speed shows until
                // its next bind.
                lastTimeMap.put(downloadId, System.currentTimeMillis());
                progressText.setText(""); // a reused row may still show another download's speed
            }
            
            // 获取当前任务下载字节大小， 计算公式 L = L2 - L1
            long newBytes = 1; // 默认1
            if (lastBytesMap.containsKey(downloadId)) { // 存在此下载任务的上次记录

            	newBytes = progress - lastBytesMap.get(downloadId);
                lastBytesMap.remove(downloadId);
                lastBytesMap.put(downloadId, progress);
                
            } else {

                lastBytesMap.put(downloadId, progress);
            }
            
            // Worked example: 2,000,000 new bytes over 2000 ms gives 1,000,000 B/s, which is above
            // 1024 but not above 1024*1024, so the text is 976KB/S. Integer division drops
            // fractions, and a zero or negative speed leaves no text.
            String speedText = null;
            if(elapsedMillis != 0) {
            	
            	// 计算速度公式, V = L/T
            	long speed = newBytes * 1000 / elapsedMillis; // 系统返回的是毫秒,转换为秒
            	if(speed > 0) {
            		
            		if(speed > 1024 * 1024)
            			speedText = speed/(1024 * 1024) + "MB/S";
            		else if(speed > 1024)
            			speedText = speed/1024 + "KB/S";
            		else
            			speedText = speed + "B/S";
            	}
            }

            // 下载完成
            if(total == progress) { 
            	
                lastTimeMap.remove(downloadId);
                lastBytesMap.remove(downloadId);
            }
            
			// Failed and paused downloads show no speed and the paused bar drawable. Otherwise,
			// when no new speed was computed, the previous speed text stays.
			if ((downloadStatus == DownloadManager.STATUS_FAILED) || (downloadStatus == DownloadManager.STATUS_PAUSED)) {

				progressText.setText("");
				progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.download_progressbar_paused));
				
			}else {

				if(!TextUtils.isEmpty(speedText)) { // 显示速度
					
					progressText.setText(speedText);
				}
					
				progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.download_progressbar_long));
			}
			
			progressBar.setProgress((int)downloadProgress);

			int statusTextId;
			
			LogUtil.d("DownloadingList getStatusStringId status : " + downloadStatus);
			
			// DownloadStatusUtil first decides whether the status counts as failed; only when it
			// does not does the switch pick the text.
			if (DownloadStatusUtil.isFailed(downloadStatus)) {
				
				statusTextId = R.string.download_error;
				
			}else {
				
				switch (downloadStatus) {  
	            	
	                case DownloadManager.STATUS_PENDING: // 等待下载
	                case DownloadManager.STATUS_RUNNING: // 下载中
	
	                	statusTextId = R.string.download_running;
	                    break;
	
	                case DownloadManager.STATUS_PAUSED: // 暂停
	                	
	                	// A pause that waits for Wi-Fi is shown as queued rather than paused.
	                	if (this.cursor.getInt(reasonColumn) == DownloadManager.PAUSED_QUEUED_FOR_WIFI)
	                    	
	                    	statusTextId = R.string.download_queued;
	                	
	                    else
	                    	
	                    	statusTextId = R.string.download_paused;
	                    
	                    break;
	
	                case DownloadManager.STATUS_SUCCESSFUL: // 下载成功
	                	
	                	statusTextId = R.string.download_success;
	                	
	                    break;
	                    
	                case DownloadManager.STATUS_FAILED: // 下载出错
	                	
	                	statusTextId = R.string.download_error;
	                    break;
	                    
	                default:
	                    throw new IllegalStateException("Unknown status: " + this.cursor.getInt(statusColumn));
	            }
			}

			statusText.setText(statusTextId);

			// Times before local midnight today show a short date, and today's show hours and
			// minutes: yesterday 23:50 shows a date, today 00:10 shows 00:10.
			long modified = this.cursor.getLong(lastModifiedColumn);
			Date date  = new Date(modified);
			Calendar today = new GregorianCalendar();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
	
			String modifiedText = date.before(today.getTime()) ? dateFormat.format(date) : timeFormat.format(date);
			lastModifiedView.setText(modifiedText);
	
			// Running, pending and successful downloads show the pause icon; paused and failed
			// ones show the start icon.
			int imageResourceId = -1;
			switch (downloadStatus) {  
            
                case DownloadManager.STATUS_PENDING:// 等待下载 
                case DownloadManager.STATUS_RUNNING: // 下载中
                case DownloadManager.STATUS_SUCCESSFUL: // 下载成功
                	
	                	imageResourceId = R.drawable.download_pause_normal;
	                    break;
	
                case DownloadManager.STATUS_PAUSED: // 暂停
                	
                	if (this.cursor.getInt(reasonColumn) == DownloadManager.PAUSED_QUEUED_FOR_WIFI) {
                		
	                    	imageResourceId = R.drawable.download_start_normal;
	                    	
                    }else {
	                    	
	                    	imageResourceId = R.drawable.download_start_normal;
                    }
                    break;

                case DownloadManager.STATUS_FAILED: // 下载出错
                	
                	imageResourceId = R.drawable.download_start_normal;
                    break;
                    
                default:
                    throw new IllegalStateException("Unknown status: " + this.cursor.getInt(statusColumn));
            }
	
			pauseView.setImageResource(imageResourceId);
			// The button and the row both get listeners that call changeStatus with their own
			// view, and each view's tag holds the download id.
			pauseView.setOnClickListener(new PauseClickListener(this));
			v.setOnClickListener(new ItemClickListener(this));
			
			// In selection mode the cancel area is hidden, and the row click listener set above is
			// replaced by one that toggles the checkbox, so row taps no longer change the
			// download's status.
			if(selectMode) { // 如果处于选择模式
				
				cancelLinearLayout.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
				// Drops a reused row's listener first, so the check below changes no other item.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(item.isSelected());	// 更新显示出来的选择状态
				checkBox.setOnCheckedChangeListener(new DownloadingCheckedChangeListener(this, item));
				
				v.setLongClickable(false);
				v.setOnClickListener(new DownloadingItemClickListener(this, checkBox)); // 更新下载任务的点击状态响应函数

			}else { // 如果不是选择模式
				
				cancelLinearLayout.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
				v.setLongClickable(true);
			}
			
			
		}catch(Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Acts on the download whose id is in the view's tag and chooses the action from its current
	 * status as read through the helper. The view stays disabled and unclickable until the posted
	 * ReenableViewRunnable runs.
	 */
	synchronized void changeStatus(View v) {
		
		if (v.getTag() == null) // 只对有Tag的view产生效果
			return;

		// bindView set the tag from a long, so it holds a boxed Long.
		long downloadId = (Long) v.getTag();

		LogUtil.d("DownloadingListAdapter -> changeStatus -> downloadId : " + downloadId);
		
		v.setEnabled(false);
		v.setClickable(false);
		
		int status = downloadHelper.getStatus(downloadId);
		
		switch (status) {
		
		case DownloadManager.STATUS_SUCCESSFUL: // 下载成功
			
			LogUtil.d("DownloadingListAdapter -> changeStatus -> status : successful");
			break;
			
		// With no break here, a pending download falls through and is paused like a running one.
		case DownloadManager.STATUS_PENDING: // 等待下载

			LogUtil.d("DownloadingListAdapter -> changeStatus -> status : pending");
			
		case DownloadManager.STATUS_RUNNING: // 下载中
			
			LogUtil.d("DownloadingListAdapter -> changeStatus -> status : running");
			downloadHelper.pause(downloadId);
			break;

		case DownloadManager.STATUS_PAUSED: // 暂停
			
			LogUtil.d("DownloadingListAdapter -> changeStatus -> status : paused");
			downloadHelper.resume(downloadId);
			break;
			
		case DownloadManager.STATUS_FAILED: // 失败
			
			LogUtil.d("DownloadingListAdapter -> changeStatus -> status : failed");
			// A failed download is restarted rather than resumed.
			downloadHelper.restart(new long[]{downloadId});
			break;

		// Any other status changes nothing, but the view is still disabled and later re-enabled.
		default:
			break;
		}

		// 点击后禁用一秒再恢复，防止快速重复点击
		v.postDelayed(new ReenableViewRunnable(this, v), 1000);
	}
}
