/*
 * Shows a game-center list that merges a promo entry with ads fetched one at a time from an ad
 * information flow. The flow is created only when a network type other than -1 is reported. Its
 * listener restarts fetching from index 0, and onAdLoaded turns each ad's JSON into an AppInfo and
 * then asks for the next ad, until the advertised count is passed or content comes back empty.
 * Promo entries arrive through addItem. Both paths sort the shared items list and post messages to
 * GameFragmentHandler, which pushes the list into the adapter and hides the empty view.
 */
package com.gardevo.kuaikan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adsmogo.informationflow.AdsMogoInformationFlow;
import com.adsmogo.informationflow.InformationFlow;
import com.gardevo.kuaikan.PromoManager;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.adapter.GameCenterAdapter;
import com.gardevo.kuaikan.model.AppInfo;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends Fragment {
    private static final String TAG = GameFragment.class.getName();

    private Context context = null;
    /**
     * Created lazily by onResume or by the receiver, then reused for every later promo request.
     */
    PromoManager loader;

    View emptyView = null;

    GameCenterAdapter adapter = null;
    AdsMogoInformationFlow informationFlow = null;
    /**
     * Counts the ads received in the current chain; the same value is the index passed to the next
     * getAd call.
     */
    int adRequestIndex = 0;
    /**
     * The most recent entry passed to addItem. It survives the list reset in
     * GameFlowListener.onSuccess.
     */
    AppInfo selectedItem;
    /**
     * Handed to the adapter through setItems on each MSG_SHOW_PROMO, so changes appear only after
     * that message is handled.
     */
    ArrayList<AppInfo> items = new ArrayList<AppInfo>();

    private BroadcastReceiver downloadReceiver = new DownloadStatusReceiver(this);
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        adapter = new GameCenterAdapter(context);
        loadFlow(context);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_UPDATE_STATUS");
        filter.addAction("com.qidian.QDImportTraffic.getOk");
        // Registered with the activity context; onDestroy unregisters it through the same context.
        context.registerReceiver(downloadReceiver, filter);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	LogUtil.d("GameFragment -> setUserVisibleHint isVisibleToUser : " + isVisibleToUser);
    	super.setUserVisibleHint(isVisibleToUser);
    	if (isVisibleToUser) {
    		// If the fragment is shown without a flow, for example because there was no network in
    		// onCreate, it tries to create the flow again. Otherwise it only redraws the list.
    		if (informationFlow == null) {
    			loadFlow(context);
    		} else {
    			if (adapter != null) {
    	            adapter.notifyDataSetChanged();
    	        }
    		}
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (context != null)
            context.unregisterReceiver(downloadReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_game_center, null);

        ListView lv = (ListView) view.findViewById(R.id.lv_games);
        
        emptyView = view.findViewById(R.id.empty_tips);
        // The adapter already exists from onCreate, so any rows loaded before this view was
        // created show at once.
        lv.setAdapter(adapter);

        return view;
    }

    private boolean loadFlow(Context context) {
        boolean loaded = false;
        // Returns false and creates no flow when the context is null or the network type is -1.
        if (context != null && ConnectionUtil.getNetworkType(context) != -1) {
            // The context must be an Activity, because it is cast for the flow constructor.
            informationFlow = new AdsMogoInformationFlow((Activity) context,
                    context.getString(R.string.mogo_appid_gamecenter), 9,
                    100,
                    100, 0, true);
            
            // Fetching does not start here; it starts when the listener's onSuccess calls
            // getAd(0).
            informationFlow.setAdsMogoInformationFlowListener(new GameFlowListener(this));
            loaded = true;
        }
        return loaded;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loader == null) {
            loader = new PromoManager(getActivity(), false, null, null);
        }

        // showAppPromo is called on every resume, not only the first.
        loader.showAppPromo(this);
    }

    static final int MSG_SHOW_PROMO = 1;
    static final int MSG_SHOW_LIST = 2;
    /**
     * Handler() binds to the creating thread's looper, so list updates posted from callbacks run
     * on that thread.
     */
    private Handler handler = new GameFragmentHandler(this);

    /**
     * 添加Promo对象到列表中
     */
    public final void addItem(AppInfo info) {
        selectedItem = info;
        // Duplicates are skipped by AppInfo equality, but the list is still re-sorted and a
        // refresh is still posted.
        if (!items.contains(info)) {
            items.add(info);
        }
        
        sortItems(items);
        handler.sendEmptyMessage(MSG_SHOW_PROMO);
    }

    public final void onAdLoaded(InformationFlow flow) {
        if (flow != null) {
            // The ad is counted before the limit check. With an ad count of 3, callbacks 1 to 3
            // pass and the fourth stops the chain.
            adRequestIndex++;
            if (adRequestIndex <= flow.getAd_count()) {
                String content = flow.getContent();
                // Empty content ends the chain, because the getAd call below is then skipped.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        AppInfo item = new AppInfo();
                        item.adId = flow.getAdid();
                        item.downloadUrl = flow.getClickurl();
                        item.name = json.optString("title");
                        item.iconUrl = json.optString("img_url");
                        item.desc = json.optString("desc");
                        
                        item.playerCount = json.optString("player_count");
                        item.size = json.optString("size");
                        item.packageName = json.optString("package");
                        item.starNum = (float)json.optDouble("star_num");
                        // A missing sort value defaults to -1, which places the ad ahead of any
                        // entry whose sort is 0 or more.
                        item.sort = json.optInt("sort", -1);
                        
                        
                        items.add(item);
                        // Sort and full refresh run only when the list holds the ads received and
                        // the promo item, if any. For example, 3 ads and the promo make 4 entries.
                        if (items.size() == adRequestIndex + (selectedItem != null ? 1 : 0)) {
                            sortItems(items);
                            handler.sendEmptyMessage(MSG_SHOW_PROMO);
                        }
                        
                        // Sent for every parsed ad, so the empty view is hidden after the first
                        // one.
                        handler.sendEmptyMessage(GameFragment.MSG_SHOW_LIST);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    
                    // The next ad is requested even when parsing failed. Its result comes back
                    // through GameFlowListener.onADSuccess.
                    informationFlow.getAd(adRequestIndex); 
                } 
            }
        }
    }
    
    private void sortItems(ArrayList<AppInfo> infos) {
        // Collections.sort is stable, so entries with equal sort values keep the order in which
        // they were added.
        Collections.sort(infos, new AdSortComparator(this));
    }
    
}
