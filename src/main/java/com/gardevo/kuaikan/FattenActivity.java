/*
 * Lists the books being fattened, read from BookShelfManager, together with the chapter cap stored
 * under the "fatten_max_count" preference (default 10). Tapping the cap button opens a
 * single-choice dialog preselected at the stored cap's index; FattenMaxCountItemListener handles
 * the choice. Removing a book from a row reloads this list and broadcasts a bookshelf refresh.
 */
package com.gardevo.kuaikan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.adapter.BaseListAdapter;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.dialog.CustomSingleChoiceDialog;

import java.util.ArrayList;

/**
 * 养肥区：列出正在养肥的图书，可把图书移出养肥区，可选择养肥的章节数上限
 */
public class FattenActivity extends FragmentActivity implements View.OnClickListener {

	// 与R.array.fatten_max_count_labels及FattenMaxCountItemListener的序号一致
	private static final int[] MAX_COUNTS = { 5, 10, 20, 30, 50, 100 };

	private FattenAdapter adapter = null;
	private TextView emptyView = null;
	private TextView maxCountView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((KuaikanApplication) this.getApplication()).addActivity(this);

		this.setContentView(R.layout.activity_fatten);

		adapter = new FattenAdapter(this);
		((ListView) this.findViewById(R.id.lv_fatten_books)).setAdapter(adapter);
		emptyView = (TextView) this.findViewById(R.id.tv_fatten_empty);
		maxCountView = (TextView) this.findViewById(R.id.btn_fatten_max_count);
		maxCountView.setOnClickListener(this);

		loadBooks();
	}

	@Override
	protected void onDestroy() {
		((KuaikanApplication) this.getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_fatten_max_count) {
			int selectedIndex = getMaxCountIndex();
			CustomSingleChoiceDialog.showDialog(this, R.string.fatten_max_count_title,
					R.array.fatten_max_count_labels, selectedIndex,
					new FattenMaxCountItemListener(this, selectedIndex));
		}
	}

	/**
	 * 重新加载养肥区，并通知书架刷新（养肥区提示与书架列表）
	 */
	final void refresh() {
		loadBooks();
		sendBroadcast(new Intent("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF"));
	}

	private void loadBooks() {
		// Cleared before refilling so repeated loads never stack duplicates; a null result leaves
		// the list empty and shows the empty text.
		adapter.clearItems();
		ArrayList<CachedBook> books = BookShelfManager.getInstance().getFatteningBooks();
		if (books != null) {
			adapter.addItems(books);
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		// The cap label is rewritten on each load, so any reload picks up a changed cap.
		maxCountView.setText(getString(R.string.fatten_max_count,
				PreferenceManager.getInstance().getInt("fatten_max_count", 10)));
	}

	private int getMaxCountIndex() {
		// Maps the stored cap to its row in MAX_COUNTS: 20 gives index 2, while a value not in the
		// table, such as 15, falls back to index 1, the row for the default 10.
		int max = PreferenceManager.getInstance().getInt("fatten_max_count", 10);
		for (int i = 0; i < MAX_COUNTS.length; i++) {
			if (MAX_COUNTS[i] == max) {
				return i;
			}
		}
		return 1;
	}

	/**
	 * 每行：书名、已养肥章节数（达到上限时提示已养肥）、移出养肥区按钮
	 */
	final class FattenAdapter extends BaseListAdapter<CachedBook> {

		FattenAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the views are refilled and the remove listener bound again on
			// every call; the listener captures this row's book.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_fatten_book, parent, false);
			}
			final CachedBook book = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_fatten_name)).setText(book.resourceName);
			((TextView) convertView.findViewById(R.id.tv_fatten_count)).setText(getString(
					book.isFattenLimitReached() ? R.string.fatten_book_ready : R.string.fatten_book_count,
					book.fattenChapterCount));
			convertView.findViewById(R.id.btn_unfatten).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The book is dropped in BookShelfManager before refresh reads the list again,
					// so the row disappears.
					BookShelfManager.getInstance().stopFattening(book.resourceId);
					refresh();
				}
			});
			return convertView;
		}
	}
}
