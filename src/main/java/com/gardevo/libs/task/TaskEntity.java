/*
 * Describes one HTTP request and carries its outcome. The static factories give each entity a
 * fresh id and set the URL and listener. GET entities can also get a parser, while POST entities
 * get parameters and optional compression. BaseRunnable later fills outObject or error on the same
 * object. All fields are public and are read directly by TaskExecutor.httpExecute.
 */
package com.gardevo.libs.task;

import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.http.HttpPostParams;

public class TaskEntity {
	private static int sTaskId = 0;
	
	public static final String ZIP_TYPE_GZIP = "gzip";
	public static final String ZIP_TYPE_DEFLATE = "deflate";
	
	public interface OnResultListener {
		public void onResult(TaskEntity task);

		public void onError(TaskEntity task);
	}
	/**
	 * Synchronized so concurrent callers get distinct ids. Once the counter reaches
	 * Integer.MAX_VALUE it resets and 0 is returned next, so ids run from 0 to MAX_VALUE - 1 and
	 * the post-increment never overflows.
	 */
	public static synchronized int createTaskId() {
		if (sTaskId == Integer.MAX_VALUE)
			sTaskId = 0;
		return sTaskId++;
	}
		
	public int taskId;
	/**
	 * A value of 2 makes httpExecute send a GET; any other value, such as the 1 the POST factories
	 * set, sends a POST.
	 */
	public int requestType = 2;
	public String baseUrl;
	public Object entityObject = null;
	public OnResultListener listener;
	public ParseFactory parser = null;
	public boolean calcSize = false;
	public HttpPostParams httpPostParams = null;
	public HttpError error;
	/**
	 * This is the name passed to the parser's writeDatabase; when it is null, baseUrl is used
	 * instead.
	 */
	public String key = null;
	/**
	 * ZIP_TYPE_DEFLATE or ZIP_TYPE_GZIP selects how httpExecute sends httpPostParams; null sends
	 * them as the plain entity from getPostParams.
	 */
	public String httpPostZipType;
	public Object outObject;

	
	public static TaskEntity genGetTaskEntity(String baseUrl) {
		return genGetTaskEntity(baseUrl, null, null);
	}
	
	public static TaskEntity genGetTaskEntity(String baseUrl, ParseFactory parser) {
		return genGetTaskEntity(baseUrl, null, parser);
	}
	
	public static TaskEntity genGetTaskEntity(String baseUrl, OnResultListener listener) {
		return genGetTaskEntity(baseUrl, listener, null);
	}

	public static TaskEntity genGetTaskEntity(String baseUrl, OnResultListener listener, ParseFactory parser) {
		int taskId = createTaskId();
		TaskEntity taskEntity = new TaskEntity();
		taskEntity.baseUrl = baseUrl;
		taskEntity.taskId = taskId;
		taskEntity.requestType = 2;
		taskEntity.listener = listener;
		taskEntity.parser = parser;
		return taskEntity;
	}
	/**
	 * The POST factories leave parser null, so BaseRunnable stores the raw response string in
	 * outObject and writes nothing.
	 */
	public static TaskEntity genPostTaskEntity(String baseUrl, OnResultListener listener, HttpPostParams httpPostParams) {
		int taskId = createTaskId();
		TaskEntity taskEntity = new TaskEntity();
		taskEntity.baseUrl = baseUrl;
		taskEntity.taskId = taskId;
		taskEntity.requestType = 1;
		taskEntity.listener = listener;
		taskEntity.httpPostParams = httpPostParams;
		
		return taskEntity;
	}
	public static TaskEntity genGZipPostTaskEntity(String baseUrl, OnResultListener listener, HttpPostParams httpPostParams) {
		int taskId = createTaskId();
		TaskEntity taskEntity = new TaskEntity();
		taskEntity.baseUrl = baseUrl;
		taskEntity.taskId = taskId;
		taskEntity.requestType = 1;
		taskEntity.listener = listener;
		taskEntity.httpPostParams = httpPostParams;
		taskEntity.httpPostZipType = ZIP_TYPE_GZIP;
		
		return taskEntity;
	}
	public static TaskEntity genDeflatePostTaskEntity(String baseUrl, OnResultListener listener, HttpPostParams httpPostParams) {
		int taskId = createTaskId();
		TaskEntity taskEntity = new TaskEntity();
		taskEntity.baseUrl = baseUrl;
		taskEntity.taskId = taskId;
		taskEntity.requestType = 1;
		taskEntity.listener = listener;
		taskEntity.httpPostParams = httpPostParams;
		taskEntity.httpPostZipType = ZIP_TYPE_DEFLATE;
		
		return taskEntity;
	}
}
