/*
 * Shows a book list titled by the words extra, placing into the fragment container a
 * BookListFragment built from those words and the key.frag.index type, -1 when absent; without an
 * intent nothing is shown.
 */
package com.gardevo.kuaikan;

import android.content.Intent;
import android.widget.TextView;

import com.gardevo.kuaikan.fragment.sub.BookListFragment;

public class BookListActivity extends BaseListActivity {
	private static final String TAG = BookListActivity.class.getName();

	public BookListActivity() {
		super(TAG);
	}

	@Override
	protected final void initContent() {
		Intent intent = getIntent();
		if (intent != null) {
			String words = intent.getStringExtra("words");
			int type = intent.getIntExtra("key.frag.index", -1);

			((TextView) findViewById(R.id.tv_top_title)).setText(words);

			BookListFragment fragment = BookListFragment.newInstance(type, words);
			getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragment).commit();
		}
	}
}
