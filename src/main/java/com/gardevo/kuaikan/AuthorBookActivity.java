/*
 * Shows the book list for one author, with the title taken from the launching intent's extras.
 */
package com.gardevo.kuaikan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.gardevo.kuaikan.fragment.sub.BookListFragment;

/**
 * 按作者聚合的漫画列表界面
 */
public class AuthorBookActivity extends BaseListActivity {

	private static final String TAG = AuthorBookActivity.class.getName();
	
	/**
	 * Passes the full class name as the analytics page name and uses the base list layout.
	 */
	public AuthorBookActivity() {
		super(TAG);
	}
	
	/**
	 * Runs from onCreate. Without an intent or extras, the header and fragment container stay
	 * empty; otherwise the author is passed to BookListFragment.newInstance along with 11.
	 */
	@Override
	protected final void initContent() {
		Intent intent = getIntent();
		if(intent != null) {
			Bundle data = intent.getExtras();
			if(data != null) {
				String title = data.getString("title");
				String author = data.getString("author");
				TextView nameView = (TextView) findViewById(R.id.tv_top_title);
				nameView.setText(title);
				BookListFragment frag = BookListFragment.newInstance(11, author);
				FragmentManager fragManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragManager.beginTransaction();
				transaction.replace(R.id.frag_container, frag);
				transaction.commit();
			}
		}
	}
}
