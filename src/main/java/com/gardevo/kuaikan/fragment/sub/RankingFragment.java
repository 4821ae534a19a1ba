/*
 * Shows the ranking names from the server and opens a book list for the tapped one; the tapped
 * name itself is sent as the "words" extra, with "key.frag.index" set to 31.
 */
package com.gardevo.kuaikan.fragment.sub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gardevo.kuaikan.BookListActivity;
import com.gardevo.kuaikan.model.parser.BangdanParser;
import com.gardevo.kuaikan.util.UrlBuilder;

/**
 * 书城排行：榜单名称（类型30），点击打开该榜单的书籍列表（类型31）。
 */
public class RankingFragment extends BaseBookListFragment {

	public static RankingFragment newInstance() {
		return new RankingFragment();
	}

	@Override
	protected void loadData() {
		request(UrlBuilder.buildUrl(30), BangdanParser.getInstance());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BookListActivity.class);
		intent.putExtra("key.frag.index", 31);
		intent.putExtra("words", words.getItem(position));
		startActivity(intent);
	}
}
