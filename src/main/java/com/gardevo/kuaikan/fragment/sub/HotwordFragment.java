/*
 * Shows the hot search words from the server and hands a tapped word to the target fragment, which
 * must be a SearchFragment or the cast fails.
 */
package com.gardevo.kuaikan.fragment.sub;

import android.view.View;
import android.widget.AdapterView;

import com.gardevo.kuaikan.fragment.SearchFragment;
import com.gardevo.kuaikan.model.parser.HotwordParser;
import com.gardevo.kuaikan.util.UrlBuilder;

/**
 * 热门搜索词（类型5），点击由所在的搜索页（target fragment）搜索该词。
 */
public class HotwordFragment extends BaseBookListFragment {

	public static HotwordFragment newInstance() {
		return new HotwordFragment();
	}

	@Override
	protected void loadData() {
		request(UrlBuilder.buildUrl(5), HotwordParser.getInstance());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SearchFragment) getTargetFragment()).search(words.getItem(position));
	}
}
