/*
 * Tests the splash screen's start-up work. Launched as the launcher does, it must start
 * MainActivity with the shelf page shown and then finish itself. It must send the install-shortcut
 * broadcast only once across launches and store the version code 250001. A stored version older
 * than that must clear the shelf and turn the read guide on. launch runs the main looper in 100 ms
 * steps until the splash starts another activity, and each test begins from fresh stores and a
 * fresh SyncTaskExecutor.
 */
package com.gardevo.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.gardevo.kuaikan.data.BookShelfTable;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.fragment.BookShelfFragment;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.util2.SyncTaskExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        // SyncTaskExecutor is not in TestData.reset's list, so it is dropped here as well, letting
        // its next getInstance build it again for this test.
        TestData.rebuild(SyncTaskExecutor.class);
    }

    /** Launches the splash as the launcher does and returns the activity it starts, within 5 s. */
    static Intent launch(Application app, WelcomeActivity[] splash) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName());
        // The splash is handed back through the one-element array, so the caller gets both the
        // activity and the intent it started.
        splash[0] = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Up to 500 rounds of 100 ms looper time plus 10 ms of real sleep; returns null if nothing
        // was started in that time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // the init thread finishes the splash just after it starts the next screen
                for (int j = 0; j < 100 && !splash[0].isFinishing(); j++) {
                    Thread.sleep(10);
                }
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Counts every install-shortcut broadcast sent since the test began, so the count rises only
     * when a further request is made.
     */
    private int shortcutRequests() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void launcherIntentLeadsToTheShelfOnTheHomeScreenAndTheOneTimeStepsRunOnce() throws Exception {
        WelcomeActivity[] splash = new WelcomeActivity[1];
        Intent next = launch(app, splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.home_pager)).getCurrentItem());
        assertTrue(main.bookShelfFragment.isAdded());
        assertTrue(main.bookShelfFragment instanceof BookShelfFragment);
        // After the first launch there is exactly one shortcut request, and the stored flag is 1.
        assertEquals(1, shortcutRequests());
        assertEquals(1, PreferenceManager.getInstance().getInt("install_shortcut"));
        assertEquals(250001, PreferenceManager.getInstance().getInt("app_version_code"));

        // The second launch reuses the same stores; the count staying at 1 shows the stored flag
        // keeps a second request from being sent.
        assertNotNull(launch(app, splash));
        assertEquals(1, shortcutRequests());
    }

    @Test
    public void upgradeFromAVersionOlderThan250001ClearsTheStoredBooksAndShowsTheReadGuide() throws Exception {
        // 240000 is below 250001, so this launch takes the upgrade path.
        PreferenceManager.getInstance().putInt("app_version_code", 240000);
        CachedBook book = new CachedBook();
        book.resourceId = "1001";
        book.resourceName = "斗破苍穹";
        // The add must succeed, so that an empty shelf afterwards can only come from the upgrade.
        assertTrue(BookShelfManager.getInstance().addBook(book));

        assertNotNull(launch(app, new WelcomeActivity[1]));

        // An empty shelf reads back as null here, not as an empty list.
        assertNull(BookShelfTable.getInstance().getAllBooks());
        assertTrue(PreferenceManager.getInstance().getBoolean("enable_read_guide"));
        assertEquals(250001, PreferenceManager.getInstance().getInt("app_version_code"));
    }
}
