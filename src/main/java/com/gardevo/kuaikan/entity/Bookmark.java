/*
 * Holds a saved reading position in a book: chapter, page and offset, with an id and add time.
 * Strings start as "", and print writes each field to the debug log.
 */
package com.gardevo.kuaikan.entity;

import com.gardevo.libs.util.LogUtil;

public class Bookmark {

	public int _id;
	public String bookId = "";
	public int chapterId;

	public String chapterName = "";
	public int readPageNo;
	public int readOffset;
	public long addTime;

	public Bookmark() {
	}

	public void print() {
		LogUtil.d("*************Bookmark************");
		LogUtil.d("Bookmark -> _id : " + _id);
		LogUtil.d("Bookmark -> bookId : " + bookId);
		LogUtil.d("Bookmark -> chapterId : " + chapterId);
		LogUtil.d("Bookmark -> chapterName : " + chapterName);
		LogUtil.d("Bookmark -> readPageNo : " + readPageNo);
		LogUtil.d("Bookmark -> readOffset : " + readOffset);
		LogUtil.d("Bookmark -> addTime : " + addTime);
	}
}
