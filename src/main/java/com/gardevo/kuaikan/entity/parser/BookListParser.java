package com.gardevo.kuaikan.entity.parser;

import android.text.TextUtils;

import com.gardevo.kuaikan.data.o;
import com.gardevo.kuaikan.entity.BookDetail;
import com.gardevo.kuaikan.fragment.sub.f;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a singleton. Each instance caches parsed lists after parse by default.
 */
public class BookListParser extends BaseParser {

	private final String TAG = BookListParser.class.getName();
	
	public BookListParser(o tableFactory) {
		super(tableFactory);
	}
	
	@Override
	public Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
		f bookList = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			bookList = new f();
			bookList.a = jsonObject.optInt("datanum");
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			if (jsonArray == null || jsonArray.length() <= 0) {
				bookList.b = 0;
			} else {
				if (jsonArray != null && jsonArray.length() > 0) {
					bookList.b = jsonArray.length();
					bookList.c = new ArrayList<BookDetail>(bookList.b);
					JSONObject temp = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						temp = jsonArray.getJSONObject(i);
						// Rows without a resourceid are dropped, so c can end up shorter than b.
						// For example, 10 rows with 2 blank ids give b = 10 and 8 entries.
						if (!TextUtils.isEmpty(temp.optString("resourceid"))) {
							bookList.c.add(new BookDetail(temp));
						}
					}
				}
			}
		} catch (JSONException e) {
			bookList = null;
			e.printStackTrace();
		}
		return bookList;
	}
	
	@Override
	public boolean writeDbAfterParse(String resourceId, Object data) {
		if (mTableFactory == null || data == null) {
			return false;
		}
		// Rewrites the list into the same "datanum"/"rows" shape the parser reads, so the stored
		// copy can be parsed again.
		String content = toJsonString((f) data);
		if (content != null) {
			return mTableFactory.b(resourceId, content);
		}
		return false;
	}
	
	private String toJsonString(f bookList) {
		// When "rows" was empty, c stays null and nothing is written.
		if (bookList == null || bookList.c == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("datanum", bookList.a);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < bookList.c.size(); i++) {
				jsonArray.put(bookList.c.get(i).toBookDetailJsonObject());
			}
			jsonObject.put("rows", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
