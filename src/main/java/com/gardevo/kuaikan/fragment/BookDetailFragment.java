/*
 * Shows a book's latest chapter, chapter count and description in three text views. The data may
 * arrive through setBookInfo before or after the view exists. The values are kept in fields, and
 * refreshViews is called from both setBookInfo and onCreateView. It copies whatever is stored into
 * whichever views are present, so either call order ends with the views filled.
 */
package com.gardevo.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.util.LogUtil;

/**  
 * 文件名：BookDetailFragment.java 
 * 内容：显示图书的详细信息
 */

public final class BookDetailFragment extends Fragment {
	/**
	 * These hold the last values given to setBookInfo and are null until then; setText(null)
	 * leaves the matching view empty.
	 */
	private String desc;
	private String chapterNum;
	private String lastChapter;
	
	// 视图对象
	private TextView bookLastChapterView;
	private TextView chapterNumView;
	private TextView descView;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookdetail, null);
		bookLastChapterView = (TextView) view.findViewById(R.id.book_last_chapter);
		chapterNumView = (TextView) view.findViewById(R.id.book_chapter_num);
		descView = (TextView) view.findViewById(R.id.book_desc);
		
		LogUtil.d("BookDetailFragment -> onCreateView.");
		this.refreshViews();
		
		return view;
	}
	
	/**
	 * @param lastChapter 最新的一章章节
	 * @param chapterNum 总的章节数目
	 * @param desc 描述信息
	 * 设置数据属性，然后刷新页面
	 */
	public final void setBookInfo(String lastChapter, String chapterNum, String desc) {
		this.lastChapter = lastChapter;
		this.chapterNum = chapterNum;
		this.desc = desc;
		
		this.refreshViews();
	}
	
	/**
	 * 刷新视图数据
	 */
	private void refreshViews() {
		// 显示最新章节
		if (bookLastChapterView != null) {
			// The null checks cover setBookInfo calls that arrive before onCreateView has looked
			// up the views.
			bookLastChapterView.setText(lastChapter);
		}
		// 显示描述信息
		if (descView != null) {
			descView.setText(desc);
		}
		// 显示总的章节数目
		if (chapterNumView != null) {
			chapterNumView.setText(chapterNum);
		}
	}
}
