package com.gardevo.kuaikan.model2;

/*
 * 目录条目对象
 */
public final class Chapter {
	
	/*
	 * 当前章节名
	 */
	public String title = null;
	
	
	/*
	 * 当前章节的阅读进度
	 */
	public float progress = 0;
}
