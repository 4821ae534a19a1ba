/*
 * Main-thread handler that receives the chapter list for CatalogListFragment. A message with what
 * 0 and a list fills the adapter, sorts it descending when the fragment's order is "desc", scrolls
 * to the current chapter and hides the loading panel. A message with what 0 and no list, or with
 * any other what, shows the error panel, and the second case also toasts the message object when
 * the fragment is attached.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.gardevo.kuaikan.model.ChapterItem;

import java.util.ArrayList;

final class CatalogHandler extends Handler {

	final CatalogListFragment fragment;

	CatalogHandler(CatalogListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message message) {

		if (message.what == 0) {
			ArrayList<ChapterItem> items = (ArrayList<ChapterItem>) message.obj;
			if (items != null) {
				this.fragment.adapter.setChapters(items);
				if (this.fragment.sortOrder.equalsIgnoreCase("desc")) {
					this.fragment.sortByChapter();
				}
				this.fragment.adapter.notifyDataSetChanged();
				// In ascending order, chapter serial s sits at index s-1; in descending order it
				// sits at serialNum-s. For 100 chapters and serial 3, that is index 2 or index 97.
				if (this.fragment.sortOrder.equalsIgnoreCase("asc"))
					this.fragment.listView
							.setSelection(this.fragment.serialId - 1);
				else {
					this.fragment.listView.setSelection(this.fragment.book.serialNum
							- this.fragment.serialId);
				}
				this.fragment.errorLayout.setVisibility(View.GONE);
				return;
			}
			this.fragment.showError();
		} else {
			this.fragment.showError();

			if (this.fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(this.fragment.getActivity(),
					"获取目录错误！" + message.obj,Toast.LENGTH_SHORT).show();
		}
	}
}
