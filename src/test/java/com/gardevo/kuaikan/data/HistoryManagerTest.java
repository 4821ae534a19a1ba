package com.gardevo.kuaikan.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void searchWordsAreKeptOnceEachNewestFirst() throws Exception {
        HistoryManager.getInstance().addSearchWord("斗罗");
        HistoryManager.getInstance().addSearchWord("遮天");
        HistoryManager.getInstance().addSearchWord("斗罗");

        TestData.rebuild(HistoryManager.class);
        assertEquals(Arrays.asList("斗罗", "遮天"), HistoryManager.getInstance().getSearchWords());
    }
}
