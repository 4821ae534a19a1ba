/*
 * Lists finished downloads as rows with icon, title, file size, date and an optional checkbox.
 * setItems replaces the list and carries selections over by download id. selectAll and
 * deleteSelected change the flags or the list and then redraw. getView binds each row and attaches
 * fresh click and checked-change listeners, which read selectMode, context and listener from this
 * adapter. setSelectMode only stores the flag, so rows show the new mode after the next redraw.
 */
package com.gardevo.kuaikan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.kuaikan.util.download.DownloadItem;
import com.gardevo.kuaikan.util.download.DownloadItemView;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;
import com.gardevo.libs.util.DirectoryUtil;
import com.gardevo.libs.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DownloadedListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Receives the id and state of each checkbox change through DownloadedCheckedChangeListener.
	 */
	DownloadItemView.ItemActionListener listener;
	private List<DownloadItem> items = new ArrayList<DownloadItem>(); 

	
	Context context;
	boolean selectMode;	// 是否是选择模式
	
	private AppDownloadManager downloadHelper;
	
	/**
	 * Caches a row's child views in the row's tag, so reused rows skip findViewById.
	 */
	final class ViewHolder{
		ImageView icon;
		TextView nameView;
		TextView sizeView;
		TextView timeView;
		CheckBox checkBox;
	}
	
	public DownloadedListAdapter(Context context, DownloadItemView.ItemActionListener listener, AppDownloadManager helper) {
		
		this.context = context;
		this.listener = listener;
		downloadHelper = helper;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * A null or empty list leaves the current items untouched. Otherwise the new list is stored,
	 * and any new item whose id matches a selected old item is selected too: if item 7 was checked
	 * before a refresh, the new item 7 stays checked. Flags are only ever set to true here.
	 */
	public void setItems(List<DownloadItem> items) {
		
		LogUtil.d("DownloadedListAdapter -> setDownloadedDataLists.");
		
		if(items != null && items.size() != 0) {
			
			if(this.items.size() != 0) {
				
				for(DownloadItem oldItem : this.items) {
					
					for(DownloadItem newItem : items) {
						
						if(oldItem.getId() == newItem.getId()) {
							
							if(oldItem.isSelected()) { // 把旧的选择状态，设置到新item里
								
								newItem.setSelected(true);
							}
						}
					}
				}
				
				this.items = items;
				
			}else {
				
				this.items = items;
			}
			
		}
		
	}
	
	public void setSelectMode(boolean selectMode) {
		
		this.selectMode = selectMode;
	}
	
	/**
	 * Sets every item's flag to the given value and redraws, so the visible checkboxes follow.
	 */
	public void selectAll(boolean select) {
		
		LogUtil.d("DownloadedListAdapter -> selectAll select : " + select); 
		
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

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Selected items are removed through the download helper and their files are deleted.
	 * Unselected items keep their order in the new list, which replaces the old one before the
	 * redraw.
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
		
		items = newItems;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		final DownloadItem item;
		ViewHolder holder;
		Resources res;
		int size;
		String sizeStr;
		
		// A new row is inflated and given a holder only when no recycled row is offered.
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.activity_downloaded_app_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.done_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.done_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.done_size);
			holder.timeView = (TextView) convertView.findViewById(R.id.done_time);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.done_cb);

			convertView.setTag(holder);
			
		}else {
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		item = items.get(pos);
		
		holder.nameView.setText(item.getTitle());
		
		LogUtil.d("DownloadedListAdapter getView : " + item.getPath());
		
		LogUtil.d("DownloadedListAdapter getView iconUrl : " + item.getIconUrl()); 
		
		if(!TextUtils.isEmpty(item.getIconUrl())) {
		
			ImageLoaderUtil.getImageLoader().displayImage(item.getIconUrl(), holder.icon, ImageLoaderUtil.getDisplayOptions(), ImageLoaderUtil.getFadeListener());
		}

		// The size comes from the file on disk, not from the download record; File.length gives 0
		// for a missing file.
		size = (int) new File(item.getPath()).length();
		
		sizeStr = "";
		// Sizes above 1 MiB show in mb, others in kb, with two decimals: 2,621,440 bytes gives
		// 2.50mb, 1536 bytes gives 1.50kb, and exactly 1,048,576 bytes gives 1024.00kb.
		if(size > 1048576) {	// 1024*1024
		  
			Float aFloat = Float.valueOf(size) / (1024*1024);
			sizeStr = sizeStr + String.format("%.2f", aFloat) + "mb";
			
		}else {
			
			Float aFloat = Float.valueOf(size) / 1024;
			sizeStr = sizeStr + String.format("%.2f", aFloat) + "kb";
		}
			
		// Any size under 5.12 bytes rounds to "0.00kb" (in the device's own number format),
		// including a missing file, and is shown as deleted.
		if(sizeStr.equals(String.format("%.2f", 0f) + "kb")) {
			
			res = this.context.getResources();
			sizeStr = res.getString(R.string.file_deleted);
		}
			

		holder.sizeView.setText(sizeStr);

		// The item's last-modified time is shown as year.month.day.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd");
		Date date = new Date(item.getLastModified());
		String lastModifyTime = formatter.format(date);
		holder.timeView.setText(lastModifyTime);
		
		if(selectMode) { // 如果处于选择模式
			
			holder.checkBox.setVisibility(View.VISIBLE);
			// The reused row's listener still holds the item it showed before: drop it first, so
			// the check below changes no item.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(item.isSelected());	// 更新显示出来的选择状态
			holder.checkBox.setOnCheckedChangeListener(new DownloadedCheckedChangeListener(this, item));
			
			convertView.setLongClickable(false);
			
		}else { // 如果不是选择模式
			
			convertView.setLongClickable(true);
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// A fresh click listener is bound on every call, because a reused row may now show a
		// different item.
		convertView.setOnClickListener(new DownloadedItemClickListener(this, holder, item));
		
		return convertView;
	}
}
