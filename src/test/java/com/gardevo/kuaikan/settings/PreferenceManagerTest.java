package com.gardevo.kuaikan.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.model.CachedBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void fattenMaxCountSetInTheMenuDecidesWhenABookIsFat() {
        CachedBook book = new CachedBook();
        book.fattenChapterCount = 5;
        assertFalse(book.isFattenLimitReached());

        PreferenceManager.getInstance().putInt("fatten_max_count", 5);
        assertTrue(book.isFattenLimitReached());
    }

    @Test
    public void volumeKeyPagingIsOnUntilTheReadSettingTurnsItOff() {
        assertTrue(AppConfig.isVolumeKeyPaging());
        PreferenceManager.getInstance().putInt("enable_volumn_flip", 0);
        assertFalse(AppConfig.isVolumeKeyPaging());
    }
}
