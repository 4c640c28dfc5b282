/*
 * Tests DownloaderManager fetching a PNG from the test server into the cache folder. Each test
 * starts a task through start, which records every progress percent and, at the first report, the
 * task's stored record of parts. The test then waits on doneIn. Other tests seed the database and
 * file with a half-finished download, run one Downloader directly, restart a stopped server, or
 * add a second listener from another thread while the first is being told.
 */
package com.common.file_downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.wellara.user.BackEndTest;
import com.wellara.user.requests.WellaRaUserRequestData;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloaderManagerTest extends BackEndTest {
	private byte[] picture;
	private final Context context = RuntimeEnvironment.getApplication();
	private String url;
	private File saved;
	/**
	 * These are thread-safe lists and volatile fields because the listener writes them on the
	 * manager's thread while the test thread polls them.
	 */
	private final List<Integer> progress = new CopyOnWriteArrayList<>();
	private final List<String> parts = new CopyOnWriteArrayList<>();
	private volatile String doneIn;
	/** Runs in the manager's thread as it tells the first progress. */
	private volatile Runnable whileTelling = () -> {};

	@Before
	public void picture() throws Exception {
		picture = Files.readAllBytes(Paths.get("stubs/server/data/pictures/head_9001.png"));
		url = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=head_9001.png";
		// The saved file is expected to take the name after the URL's last slash,
		// getFile.action?dir=picDir&file=head_9001.png, in the cache folder.
		saved = new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
	}

	/** Starts the download and waits until the manager tells it is done. */
	private void download() throws Exception {
		start();
		waitFor(() -> doneIn != null);
		assertEquals(context.getCacheDir() + File.separator, doneIn);
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
		assertEquals(100, (int) progress.get(progress.size() - 1));
	}

	private void start() {
		DownloaderManager.setPath(context.getCacheDir() + File.separator);
		DownloaderManager.getInstance().startDownloadTask(context, url, new DownloaderManager.DownloadListener() {
			@Override
			public void onProgress(int percent) {
				progress.add(percent);
				// Only the first progress report reads the stored task record and runs the hook,
				// so parts holds the record as it was when the download began.
				if (parts.isEmpty()) {
					parts.add(DBOpenHelper.getInstance(context).getDownloadTask(url).getDownloadReord());
					whileTelling.run();
				}
			}

			@Override
			public void onRecievedFileDone(int event, int arg1, int arg2, String dir) {
				doneIn = dir;
			}
		});
	}

	/** Stores the record of a download stopped with the picture's first half in its file. */
	private DownloadBean stoppedHalfWay(String record) throws Exception {
		Files.write(saved.toPath(), Arrays.copyOf(picture, picture.length / 2));
		DownloadBean stopped = new DownloadBean();
		stopped.setDownLoadUrl(url);
		stopped.setSaveDirPath(context.getCacheDir() + File.separator);
		stopped.setTotalLength(picture.length);
		stopped.setDownloadReord(record);
		DBOpenHelper.getInstance(context).save(stopped);
		return stopped;
	}

	@Test
	public void downloadsAPictureInRangedParts() throws Exception {
		download();
		assertEquals(8, parts.get(0).split(";").length);
	}

	@Test
	public void resumesFromTheRecordOfADownloadStoppedHalfWay() throws Exception {
		int half = picture.length / 2;
		// For example, a 1000-byte picture gives the record 500,499;500,999. Its first entry
		// already starts past its end, and its second runs from byte 500 to the last byte.
		stoppedHalfWay(half + "," + (half - 1) + ";" + half + "," + (picture.length - 1));
		download();
		// Two entries at the first report show that the stored record was reused instead of being
		// split afresh into eight.
		assertEquals(2, parts.get(0).split(";").length);
	}

	@Test
	public void aPartGoesOnFromWhereItsWritingStopped() throws Exception {
		int half = picture.length / 2;
		DownloadBean stopped = stoppedHalfWay(half + "," + (picture.length - 1));
		// This runs on the test thread, so the file is complete as soon as run returns. The bytes
		// from half onward must land after the first half already in the file.
		new Downloader(stopped, saved, 0, half, picture.length - 1, 0).run();
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void startsAgainADownloadThatFailed() throws Exception {
		int port = server.port();
		server.stop();
		start();
		// The manager reports done even when the download fails, so this wait ends once the
		// failure is known.
		waitFor(() -> doneIn != null);
		// The server is restarted on the same port so the URL reaches it again. doneIn is cleared
		// so that the second wait sees the new report.
		server = new StandInServer(port);
		server.start();
		doneIn = null;
		download();
	}

	@Test
	public void tellsAListenerAddedWhileItReportsProgress() throws Exception {
		final String[] secondDoneIn = new String[1];
		Thread adding = new Thread(() -> DownloaderManager.getInstance().startDownloadTask(context, url, new DownloaderManager.DownloadListener() {
			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onRecievedFileDone(int event, int arg1, int arg2, String dir) {
				secondDoneIn[0] = dir;
			}
		}));
		whileTelling = () -> {
			adding.start();
			try {
				// The wait is bounded, so if the second start blocks while the first listener is
				// being told, the test goes on after 500 ms and fails only at the final wait.
				adding.join(500);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		};
		start();
		waitFor(() -> secondDoneIn[0] != null);
	}
}
