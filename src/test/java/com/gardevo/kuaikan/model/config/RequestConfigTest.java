package com.gardevo.kuaikan.model.config;

import static org.junit.Assert.assertEquals;

import com.gardevo.kuaikan.data.CachedDataSource;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.model.BookDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestConfigTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void loadedDetailIsReadBackFromTheCacheByUrl() {
        String url = "http://bookshelf.html5.qq.com/ajax?m=show_bookcatalog&resourceid=1001";
        String answer = "{\"rows\":[[{\"resourceid\":\"1001\",\"resourcename\":\"斗破苍穹\",\"serialnum\":20}]]}";
        RequestConfig parser = RequestConfig.getInstance();
        parser.cache(url, answer, parser.parse(answer));

        String cached = CachedDataSource.getInstance().readCache(url);
        BookDetail detail = (BookDetail) parser.parse(cached);
        assertEquals("斗破苍穹", detail.resourceName);
        assertEquals(20, detail.serialNum);
    }
}
