/*
 * Lists every category of every channel as one flat list and opens the book list of the tapped
 * category. onLoaded flattens the parsed channels and keeps the Classify objects and their names
 * in the same order, so a tapped position indexes both.
 */
package com.gardevo.kuaikan.fragment.sub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gardevo.kuaikan.BookListActivity;
import com.gardevo.kuaikan.entity.Classify;
import com.gardevo.kuaikan.model.parser.ClassifyParser;
import com.gardevo.kuaikan.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城分类：各频道的分类依次列出，点击打开该分类的书籍列表（类型7，groupid）。
 */
public class ClassifyFragment extends BaseBookListFragment {

	/**
	 * Runs parallel to words: entry i is the category whose name is item i of words, and its
	 * group_id is what a tap sends.
	 */
	private final ArrayList<Classify> classes = new ArrayList<Classify>();

	public static ClassifyFragment newInstance() {
		return new ClassifyFragment();
	}

	@Override
	protected void loadData() {
		request(UrlBuilder.buildUrl(2), ClassifyParser.getInstance());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onLoaded(Object result) {
		classes.clear();
		words.clear();
		for (ArrayList<Classify> channel : (List<ArrayList<Classify>>) result) {
			for (Classify classify : channel) {
				classes.add(classify);
				words.add(classify.name);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Classify classify = classes.get(position);
		Intent intent = new Intent(getActivity(), BookListActivity.class);
		intent.putExtra("key.frag.index", 7);
		intent.putExtra("words", classify.group_id);
		startActivity(intent);
	}
}
