/*
 * Holds a chapter list with start and end indexes, a scale and a scroll offset; the constructor
 * sets chapters to an empty list, not null.
 */
package com.gardevo.kuaikan.model2;

import java.util.ArrayList;

/*
 * 目录列表
 */
public final class ChapterList {
	/*
	 * 章节列表
	 */
	public ArrayList<Chapter> chapters = null;
	
	
	/*
	 * 当前开始章节序号
	 */
	public int startIndex = 0;
	
	
	/*
	 * 当前结束章节序号
	 */
	public int endIndex = 0;
	
	
	/*
	 * 缩放比例
	 */
	public float scale;
	
	
	/*
	 * 滚动偏移量
	 */
	public float offset = 0;
	
	
	/*
	 * 构造函数
	 */
	public ChapterList() {
		chapters = new ArrayList<Chapter>();
	}
}
