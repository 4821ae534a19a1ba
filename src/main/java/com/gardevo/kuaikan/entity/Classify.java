/*
 * Reads a category's name, group id and description from JSON. The value must be non-null, and
 * viewType is not read, so it starts at 0.
 */
package com.gardevo.kuaikan.entity;

import org.json.JSONObject;

public class Classify {

	public static final String CHANNEL_BOY = "boychannel";

	public static final String CHANNEL_GIRL = "girlchannel";

	public static final String CHANNEL_OTHER = "sepcialchannel";

	public static final String GROUP_ID = "groupid";

	public static final String NAME = "name";

	public static final String DESC = "desc";

	public String group_id;
	public String name;
	public String desc;
	public int viewType;
	
	public Classify(JSONObject value) {
		name = value.optString(NAME);
		group_id = value.optString(GROUP_ID);
		desc = value.optString(DESC);
	}
}
