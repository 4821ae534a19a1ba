/*
 * Process-wide application object, reachable statically through getInstance once its onCreate has
 * run. Activities add themselves on create and remove themselves on destroy, and onTerminate
 * finishes whatever is still registered.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.app.Application;

import com.gardevo.kuaikan.push.PushManager;
import com.gardevo.kuaikan.util2.AppContextHolder;
import com.gardevo.kuaikan.util2.AppInitializer;

import java.util.ArrayList;

/**
 * The application: keeps the open activities so that the app can be closed as a whole, and the
 * User-Agent of its HTTP requests; initialises the data layer and the online config, and registers
 * the push handlers.
 */
public class KuaikanApplication extends Application {
	private static KuaikanApplication instance;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	public String userAgent;

	public static KuaikanApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppContextHolder.setAppContext(this);
		// Reads the platform's default HTTP agent string once, at start.
		userAgent = System.getProperty("http.agent");
		AppInitializer.init(this);
		PushManager.registerMessageHandler(this);
		PushManager.registerClickHandler(this);
	}

	public void addActivity(Activity activity) {
		// Nothing stops the same activity being added twice; removeActivity then drops only the
		// first matching entry.
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Closes every registered activity: the app's exit.
	 */
	@Override
	public void onTerminate() {
		// Finishing over a copy keeps the loop unaffected if removeActivity changes the list while
		// it runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
		super.onTerminate();
	}
}
