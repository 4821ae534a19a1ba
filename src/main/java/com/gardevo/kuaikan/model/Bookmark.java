/*
 * Plain holder for one saved reading position in a book, with a method that logs every field.
 */
package com.gardevo.kuaikan.model;

import com.gardevo.libs.util.LogUtil;

/**
 * 书签
 * 
 */
public final class Bookmark{
	public int bookmarkId;
	public String bookId;
	public int chapterId;
	public String chapterName;
	public int readPageNo;
	public int readOffset;
	public long addTime;

	/**
	 * Text fields start empty rather than null; the numbers start at 0.
	 */
	public Bookmark() {
		bookId = "";
		chapterName = "";
	}
	
	/**
	 * 打印出调试信息
	 */
	public final void printDebugInfo() {
		LogUtil.d("*************Bookmark************");
		LogUtil.d("Bookmark -> _id : " + bookmarkId);
		LogUtil.d("Bookmark -> bookId : " + bookId);
		LogUtil.d("Bookmark -> chapterId : " + chapterId);
		LogUtil.d("Bookmark -> chapterName : " + chapterName);
		LogUtil.d("Bookmark -> readPageNo : " + readPageNo);
		LogUtil.d("Bookmark -> readOffset : " + readOffset);
		LogUtil.d("Bookmark -> addTime : " + addTime);
	}
}
