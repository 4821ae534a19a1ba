/*
 * Holds one game-centre app as plain public fields, with the string constants naming the JSON keys
 * they are filled from. Equality rests on packageName alone, so a set or map key treats two
 * entries of the same package as one app.
 */
package com.gardevo.kuaikan.model;

/**
 * An app or game of the game centre (an ad of the flow or the promo entry). Plain holder with no
 * parsing here; the keys are those of the JSON it is filled from. status takes the APP_STATUS_*
 * values 1 to 6, so its default of 0 matches none of them.
 */
public class AppInfo {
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
	  * The server key "sort" feeds sort.
	  */
	 public static final String POSITION = "sort";

	 public String adId;
	 public String name;
	 public String desc;
	 public String size;
	 public float starNum;
	 public String playerCount;
	 public int status;
	 /**
	  * The ad's click url, which is the app file's download url.
	  */
	 public String downloadUrl;
	 public String iconUrl;
	 public String packageName;
	 public int sort;
	 public int adType;

	 /**
	  * One app is one package.
	  */
	 @Override
	 public boolean equals(Object o) {
		 if (this == o) {
			 return true;
		 }
		 // With a null packageName an object equals only itself, even another AppInfo whose
		 // packageName is also null.
		 if (!(o instanceof AppInfo) || packageName == null) {
			 return false;
		 }
		 return packageName.equals(((AppInfo) o).packageName);
	 }

	 @Override
	 public int hashCode() {
		 // Matches equals: objects equal by package share that package's hash, and a null package
		 // gives 0.
		 return packageName == null ? 0 : packageName.hashCode();
	 }
}
