/*
 * Runs AppDownloadManager against a StallingServer. A download that gets a 404 is reported as
 * failed and not downloaded. Once refusal is off and the stall is released, restarting it by
 * package name fetches all of SIZE bytes with a request that has no Range header, and leaves no
 * task running.
 */
package com.gardevo.kuaikan.util.download;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;

import com.gardevo.kuaikan.data.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {

	private StallingServer server;
	private AppDownloadManager downloads;

	@Before
	public void setUp() throws Exception {
		// The test data is reset and the manager's state rebuilt before getInstance(), so the
		// singleton starts without queued downloads.
		TestData.reset();
		TestData.rebuild(AppDownloadManager.class);
		// Constructing the server also points the HTTP proxy at it, so the manager's requests
		// reach it.
		server = new StallingServer();
		downloads = AppDownloadManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// stop() releases any handler stalled on the latch before shutting the server down.
		server.stop();
	}

	@Test
	public void aRefusedDownloadFailsAndRestartFetchesTheWholeFileAgain() throws Exception {
		// While refuse is set, every .apk request is answered with 404.
		server.refuse = true;
		AppDownloadManager.DownloadRequest request = AppDownloadManager.createRequest(
				"http://m.app.example/apk/com.example.game.farm.apk", "开心小农场", null, "com.example.game.farm");
		long id = downloads.enqueue(request);
		waitFor(() -> DownloadStatusUtil.isFailed(downloads.getStatus(id)));
		assertFalse(AppDownloadManager.isDownloaded(RuntimeEnvironment.getApplication(), request));

		server.refuse = false;
		// Releasing first means the whole-file request on restart is not held at half its length.
		server.release();
		downloads.restartDownload("com.example.game.farm");
		waitFor(() -> downloads.getStatus(id) == DownloadManager.STATUS_SUCCESSFUL);
		assertTrue(AppDownloadManager.isDownloaded(RuntimeEnvironment.getApplication(), request));
		// The file on disk is the full 2000 bytes of the whole answer.
		assertEquals(StallingServer.SIZE, new File(request.dir + request.fileName + request.suffix).length());
		// The last request carried no Range header, so the restart fetched the file from the
		// start.
		assertNull(server.ranges.get(server.ranges.size() - 1));
		assertTrue(downloads.getDownloadingTasks().isEmpty());
	}
}
