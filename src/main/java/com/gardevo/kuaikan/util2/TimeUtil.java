/*
 * Turns a Unix timestamp in seconds into a relative label of moments, minutes, hours, days or
 * weeks, or a yyyy-MM-dd date past 30 days; empty or unparsable input gives an empty string.
 */
package com.gardevo.kuaikan.util2;

import android.content.Context;
import android.text.TextUtils;

import com.gardevo.kuaikan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time formatting utils. */
public final class TimeUtil {
	
	/** Format the timeAgo (seconds) to display on the feed. */
	public static String formatTimeAgo(Context context, String timeAgo) {
		String result = "";
		if (TextUtils.isEmpty(timeAgo)) {
			return result;
		}
		try {
			long timestamp = Long.parseLong(timeAgo);
			// Elapsed seconds; a future timestamp gives a negative value and the moment label.
			long distance = System.currentTimeMillis() / 1000L - timestamp;
			// minute ==> hour ==> day ==> week ==> date. 
			int minutes = (int) (distance / 60);
			int hour = 0;
			// Each larger unit overwrites the last: 150 minutes gives 2 hours; 200 hours gives 8
			// days and then 1 week; 0 or 1 minutes give the moment label.
			if (minutes >= 60) {
				hour = minutes / 60;
				result = new StringBuilder(String.valueOf(hour)).append(context.getString(R.string.x_hour_ago)).toString();
			} else if (minutes > 1) {
				result = new StringBuilder(String.valueOf(minutes)).append(context.getString(R.string.x_minute_ago)).toString();
			} else {
				result = context.getString(R.string.x_moment);
			}
			int day = 0;
			if (hour >= 24) {
				day = hour / 24;
				result = new StringBuilder(String.valueOf(day)).append(context.getString(R.string.x_day_ago)).toString();
			}
			if (day >= 7) {
				int week = day / 7;
				result = new StringBuilder(String.valueOf(week)).append(context.getString(R.string.x_week_ago)).toString();
			}
			// 大于一个月
			if (day > 30) {
				long millis = timestamp * 1000;
				// Returns empty rather than formatting a date at or before the epoch.
				if (millis <= 0) {
					return "";
				}
				// 大于一个月, yyyy-MM-dd
				Date date = new Date(millis);
				result = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
			}
		} catch (Exception e) {
			return "";
		}

		return result;
	}
}
