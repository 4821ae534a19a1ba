/*
 * Base for list adapters that keep their rows in an in-memory list; subclasses supply getView with
 * the shared inflater, and addItems and clearItems change the list without calling
 * notifyDataSetChanged.
 */
package com.gardevo.kuaikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T extends Object> extends BaseAdapter{
	
	protected ArrayList<T> items = null;
	protected LayoutInflater inflater;
	
	public BaseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList<T>();
	}
	
	public final void addItems(final ArrayList<T> listInfos) {
		items.addAll(listInfos);
	}
	
	public final void clearItems() {
		items.clear();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return position >= this.getCount() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
