package com.gardevo.kuaikan.entity;

/**
 * Plain holder with no parsing here. status takes the APP_STATUS_* values 1 to 6, so its default
 * of 0 matches none of them.
 */
public class GameEntity {
	 public static final String NAME = "title";
	 
	 public static final String DESC = "desc";
	 
	 public static final String STAR_NUMBER  = "star_num";
	 
	 public static final String PLAYER_COUNT = "player_count";
	 
	 public static final String SIZE = "size";
	 
	 public static final int APP_STATUS_NO_DOWNLOAD = 1;
	 public static final int APP_STATUS_NO_INSTALL = 2;
	 public static final int APP_STATUS_INSTALLED = 3;
	 public static final int APP_STATUS_DOWNLOADING = 4;
	 public static final int APP_STATUS_PAUSED = 5;
	 public static final int APP_STATUS_FAILED = 6;

	 public static final String COVER_URL = "img_url";

	 public static final String PACKAGE_NAME = "package";

	 /**
	  * The server key "sort" feeds position.
	  */
	 public static final String POSITION = "sort";

	 public String id;
	 public String name;
	 public String desc;
	 public String size;
	 public float star_num;
	 public String player_count;
	 public int status;
	 public String click_url;
	 public String cover_url;
	 public String package_name;
	 public int position;
	 public int style;
}
