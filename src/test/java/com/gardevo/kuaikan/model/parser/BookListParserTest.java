/*
 * Checks BookListParser on a small page of JSON: datanum becomes the total, every row counts
 * toward the page size, only rows that carry a resourceid become books, and text that is not JSON
 * yields null.
 */
package com.gardevo.kuaikan.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.fragment.sub.BookListPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookListParserTest {

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		// The parser's state is rebuilt after the reset, so getInstance() starts out clean.
		TestData.rebuild(BookListParser.class);
	}

	@Test
	public void rowsWithoutAnIdAreDroppedButCountTowardsThePage() {
		// Of the two rows, only "a" has a resourceid, so the page counts 2 rows but holds 1 book,
		// while the total of 12 comes from datanum.
		BookListPage page = (BookListPage) BookListParser.getInstance().parse(
				"{\"datanum\":12,\"rows\":[{\"resourceid\":\"1\",\"resourcename\":\"a\"},{\"resourcename\":\"b\"}]}");
		assertEquals(12, page.total);
		assertEquals(2, page.count);
		assertEquals(1, page.books.size());
		assertEquals("a", page.books.get(0).resourceName);
		assertNull(BookListParser.getInstance().parse("not json"));
	}
}
