/*
 * Stand-in for the AdsMogo SDK's AdsMogoInformationFlow (an ad flow of apps and games). No ad
 * server is asked: the flow offers the apps listed in the data file data/adflow_apps.json under
 * the stand-ins' folder (system property kuaikan.stubs.dir, "stubs" by default). Once made, it
 * tells the listener it is ready (onSuccess, or onError when the file cannot be read); getAd(i)
 * hands over app i (onADSuccess), or onADError past the last one. Answers reach the listener
 * later on the main looper.
 */
package com.adsmogo.informationflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdsMogoInformationFlow {

	private final int adCount;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private JSONArray apps = null;
	private AdsMogoInformationFlowListener listener = null;

	public AdsMogoInformationFlow(Activity activity, String appId, int adCount, int width, int height,
			int type, boolean flag) {
		this.adCount = adCount;
		File file = new File(System.getProperty("kuaikan.stubs.dir", "stubs"), "data/adflow_apps.json");
		try {
			apps = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			apps = null;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					if (apps != null) {
						listener.onSuccess();
					} else {
						listener.onError();
					}
				}
			}
		});
	}

	public void setAdsMogoInformationFlowListener(AdsMogoInformationFlowListener listener) {
		this.listener = listener;
	}

	public void getAd(final int index) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				JSONObject app = apps == null ? null : apps.optJSONObject(index);
				if (app == null) {
					listener.onADError();
				} else {
					JSONObject content = app.optJSONObject("content");
					listener.onADSuccess(new InformationFlow(adCount, app.optString("adid"),
							app.optString("clickurl"), content == null ? "" : content.toString()));
				}
			}
		});
	}
}
