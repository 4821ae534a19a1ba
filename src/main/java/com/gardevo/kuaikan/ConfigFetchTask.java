package com.gardevo.kuaikan;

import android.content.Context;
import android.view.ViewGroup;

import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;

import org.json.JSONObject;

/**
 * Background fetch of the promo config. On success it replaces the shared config and posts the
 * display step to the manager's handler.
 */
final class ConfigFetchTask implements Runnable {
    private final ViewGroup container;
    private final ViewGroup.LayoutParams layoutParams;
    private final Context context;
    final PromoManager manager;

    ConfigFetchTask(PromoManager manager, ViewGroup container, ViewGroup.LayoutParams layoutParams, Context context) {
        this.manager = manager;
        this.container = container;
        this.layoutParams = layoutParams;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // This is a blocking request, so it must stay off the main thread.
            HttpRequest conf = HttpRequest.newGetRequest("https://3g.if.qidian.com/cooperate/kuaikan.aspx");
            String response = HttpExecutor.performRequest(conf);
			
            // If anything fails, such as the network or non-JSON text, the empty placeholder
            // stays. The fetch is not retried in this process and nothing is shown.
            PromoManager.config = new JSONObject(response);
            manager.handler.post(new ShowPromoTask(this, container, layoutParams, context));
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
}
