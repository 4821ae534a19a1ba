/*
 * Reads a task's group, description and resource from JSON, taking resourceId from the name key;
 * json must not be null.
 */
package com.gardevo.kuaikan.model;

import org.json.JSONObject;

/**
 * 任务的信息
 */
public final class TaskInfo {
	public String groupId;
	public String description;
	public String resourceId;

	public TaskInfo(JSONObject json) {
		resourceId = json.optString("name");
		groupId = json.optString("groupid");
		description = json.optString("desc");
	}
}
