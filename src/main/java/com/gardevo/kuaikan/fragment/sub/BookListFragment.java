/*
 * Paged book list: loadData builds the url for type, appends the URL-encoded words when the url
 * ends in "=", and requests page + 1 with PAGE_SIZE rows. onLoaded advances page, adds the rows
 * and updates loaded and total, and onScroll asks for the next page when the last row is visible
 * and more rows remain. Tapping a row opens BookDetailActivity.
 */
package com.gardevo.kuaikan.fragment.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardevo.kuaikan.BookDetailActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.adapter.BaseListAdapter;
import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.parser.BookListParser;
import com.gardevo.kuaikan.util.UrlBuilder;

import java.net.URLEncoder;

/**
 * 书籍列表：UrlBuilder.buildUrl(type)的列表（热门、完本、搜索、分类、榜单、作者、推荐、猜你喜欢），
 * 滚动到底时加载下一页，点击打开书籍详情。
 */
public class BookListFragment extends BaseBookListFragment implements AbsListView.OnScrollListener {

	private static final int PAGE_SIZE = 10;

	private int type = -1;
	/**
	 * This String hides the inherited words adapter, so inside this class words means the text
	 * appended to the url.
	 */
	private String words = null;

	/**
	 * Pages loaded so far; the next request asks for page + 1.
	 */
	private int page = 0;
	/**
	 * Rows received so far, and "datanum" of the last page: how many the whole list holds. A page
	 * without rows ends the list.
	 */
	private int loaded = 0;
	private int total = 0;
	private BookListAdapter adapter = null;

	public static BookListFragment newInstance(int type) {
		return newInstance(type, null);
	}

	/**
	 * words goes after a url that ends in a parameter name ("resourcename=", "groupid=", "name=", ...).
	 */
	public static BookListFragment newInstance(int type, String words) {
		BookListFragment fragment = new BookListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("words", words);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read here, before onCreateView runs loadData.
		type = getArguments().getInt("type", -1);
		words = getArguments().getString("words");
	}

	@Override
	protected void initList() {
		adapter = new BookListAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void loadData() {
		String url = UrlBuilder.buildUrl(type);
		try {
			// With words "ab c" and a url ending in "name=", the url becomes ...name=ab+c; a url
			// that does not end in = gets no words.
			if (words != null && url.endsWith("=")) {
				url += URLEncoder.encode(words, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// start is a page number, not a row offset: after one loaded page the url ends
		// &start=2&count=10.
		request(url + "&start=" + (page + 1) + "&count=" + PAGE_SIZE, BookListParser.getInstance());
	}

	@Override
	protected void onLoaded(Object result) {
		BookListPage bookList = (BookListPage) result;
		page++;
		loaded += bookList.count;
		// A first page with count 10 and datanum 25 gives loaded 10 and total 25; a later empty
		// page sets total to loaded, so onScroll stops.
		total = bookList.count > 0 ? bookList.total : loaded;
		adapter.addItems(BookListParser.getBooks(result));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter position is used directly, and the adapter's items are the BookDetail
		// objects added in onLoaded.
		BookDetail book = (BookDetail) adapter.getItem(position);
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("resourceid", book.resourceId);
		intent.putExtra("resourcename", book.resourceName);
		startActivity(intent);
	}

	/**
	 * 滚动到最后一行时加载下一页
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// page > 0 waits for the first page, !loading blocks a second request while one is out,
		// and loaded < total stops at the end; with 20 of 25 rows loaded and the last row visible,
		// page 3 is requested.
		if (!loading && page > 0 && loaded < total && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	final class BookListAdapter extends BaseListAdapter<BookDetail> {

		BookListAdapter() {
			super(getActivity());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_book_list_item, null);
			}
			BookDetail book = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_list_book_name)).setText(book.resourceName);
			((TextView) convertView.findViewById(R.id.tv_list_book_author)).setText(book.author);
			((TextView) convertView.findViewById(R.id.tv_list_book_desc)).setText(book.summary);
			return convertView;
		}
	}
}
