package com.gardevo.kuaikan.fragment.sub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.gardevo.kuaikan.fragment.SearchFragment;
import com.gardevo.kuaikan.model.parser.HotwordParser;
import com.gardevo.kuaikan.util.UrlBuilder;

import java.util.List;

/**
 * 热门搜索词（类型5），点击由所在的搜索页（target fragment）搜索该词。
 */
public class HotwordFragment extends BaseBookListFragment {

	private ArrayAdapter<String> adapter = null;

	public static HotwordFragment newInstance() {
		return new HotwordFragment();
	}

	@Override
	protected void initList() {
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		request(UrlBuilder.buildUrl(5), HotwordParser.getInstance());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onLoaded(Object result) {
		adapter.clear();
		for (String word : (List<String>) result) {
			adapter.add(word);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SearchFragment) getTargetFragment()).search(adapter.getItem(position));
	}
}
