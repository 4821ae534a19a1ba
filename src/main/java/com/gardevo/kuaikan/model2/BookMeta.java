package com.gardevo.kuaikan.model2;

/*
 * 书籍的基本信息
 */
public final class BookMeta {
	
	/*
	 * 书籍Url
	 */
	public String url = "";
	
	
	/*
	 * 书籍名称
	 */
	public String name = "";
	
	
	/*
	 * 唯一标识号
	 */
	public String id = "";
	
	
	/*
	 * 书籍封面图Url
	 */
	public String cover = "";
}
