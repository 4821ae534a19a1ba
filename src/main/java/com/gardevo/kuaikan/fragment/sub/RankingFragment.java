package com.gardevo.kuaikan.fragment.sub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.gardevo.kuaikan.BookListActivity;
import com.gardevo.kuaikan.model.parser.BangdanParser;
import com.gardevo.kuaikan.util.UrlBuilder;

import java.util.List;

/**
 * 书城排行：榜单名称（类型30），点击打开该榜单的书籍列表（类型31）。
 */
public class RankingFragment extends BaseBookListFragment {

	private ArrayAdapter<String> adapter = null;

	public static RankingFragment newInstance() {
		return new RankingFragment();
	}

	@Override
	protected void initList() {
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		request(UrlBuilder.buildUrl(30), BangdanParser.getInstance());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onLoaded(Object result) {
		adapter.clear();
		for (String name : (List<String>) result) {
			adapter.add(name);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BookListActivity.class);
		intent.putExtra("key.frag.index", 31);
		intent.putExtra("words", adapter.getItem(position));
		startActivity(intent);
	}
}
