/*
 * Source-switching dialog: loadData asks UrlBuilder type 21 for the book id and chapter serial
 * number, onLoadSuccess lists each returned site and marks the current one, and a tap rewrites the
 * cached chapter's site and url and then tells the host activity. The host must implement
 * Listeners.Listener. Arguments are written by newInstance and read back under the same keys.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardevo.kuaikan.Listeners;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.model.ChapterContent;
import com.gardevo.kuaikan.model.SiteInfo;
import com.gardevo.kuaikan.model.parser.BookSourceParser;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.pulltorefresh.PullToRefreshBase;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;

/**
 * 切换书源：列出当前章节的各来源站点；选中后把该来源记入缓存的章节，由宿主以新数据重新打开章节
 */
public class SourceDialog extends BaseLoadingDialogFragment {
	private static final String TAG = SourceDialog.class.getName();

	private Listeners.Listener listener = null;
	private final ArrayList<SiteInfo> sites = new ArrayList<SiteInfo>();
	private ArrayAdapter<String> adapter = null;

	public static SourceDialog newInstance(String bookId, int serialId, String sourceId) {
		SourceDialog dialog = new SourceDialog();
		Bundle args = new Bundle();
		args.putString("resourceid", bookId);
		args.putInt("serialid", serialId);
		args.putString("sourceid", sourceId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement Listeners.Listener fails here with
		// ClassCastException.
		this.listener = (Listeners.Listener) activity;
	}

	@Override
	protected void loadData() {
		Bundle args = getArguments();
		// For book b1 and chapter 5 the url ends with &resourceid=b1&serialid=5.
		String url = UrlBuilder.buildUrl(21) + "&resourceid=" + args.getString("resourceid")
				+ "&serialid=" + args.getInt("serialid");
		new CacheLoadTask(HttpRequest.newGetRequest(url, loadCallback, BookSourceParser.getInstance())).execute();
	}

	@Override
	protected void initViews(View layout) {
		((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(R.string.title_switch_source);
		this.listView = (PullToRefreshListView) layout.findViewById(R.id.lv_dialog_list);
		this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_dialog_item, R.id.tv_item_title);
		this.listView.getRefreshableView().setAdapter(this.adapter);
	}

	@Override
	protected void initEvents() {
		this.listView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void onLoadError(HttpError error) {
		LogUtil.d(TAG, error != null ? error.getErrorMsg() : "no result");
	}

	@Override
	protected void onLoadSuccess(Object result) {
		this.sites.clear();
		this.sites.addAll(BookSourceParser.getSites(result));
		// The sourceid argument is compared with siteName, so it holds the current site's name; a
		// matching site, say A, shows as A followed by the txt_current_source text.
		String current = getArguments().getString("sourceid");
		this.adapter.clear();
		for (SiteInfo site : this.sites) {
			// 当前来源标出
			this.adapter.add(site.siteName.equals(current)
					? site.siteName + getString(R.string.txt_current_source) : site.siteName);
		}
	}

	@Override
	protected void reload() {
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// sites and the adapter rows share one order, so position picks the tapped site.
		SiteInfo site = this.sites.get(position);
		Bundle args = getArguments();
		ChapterContent chapter = ChapterCache.getInstance().loadChapter(
				args.getString("resourceid"), args.getInt("serialid"));
		// Only a chapter already in ChapterCache with JSON to save is changed; otherwise nothing
		// is saved, the host is not told, and the dialog just closes.
		if (chapter != null && chapter.toJson() != null) {
			chapter.siteName = site.siteName;
			chapter.serialUrl = site.serialUrl;
			// The chapter is saved under its own ids before the host is notified, so the cache
			// already holds the new source when onSourceChanged runs.
			ChapterCache.getInstance().saveChapter(chapter.resourceId, chapter.serialId, chapter.toJson().toString());
			this.listener.onSourceChanged(chapter.serialName, site.serialUrl);
		}
		dismiss();
	}
}
