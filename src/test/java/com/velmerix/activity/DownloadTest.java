package com.velmerix.activity;

import static com.velmerix.activity.LocalServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final byte[] apk = new byte[1001]; // odd: two ranges of unequal length
	private LocalServer server;
	private File saved;

	@Before
	public void start() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 13 + 1);
		}
		server = new LocalServer();
		saved = new File(DownloaderService.BOOTPATH, "game.apk");
		saved.delete();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The page asks for the download; returns the service started as the app starts it. */
	private Intent downloadFromPage(DownloaderService service) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.downlderApk(server.url("/game.apk"));
		Intent intent = shadowOf(main).getNextStartedService();
		assertEquals(DownloaderService.class.getName(), intent.getComponent().getClassName());
		service.onStartCommand(intent, 0, 1);
		return intent;
	}

	private boolean savedEquals(byte[] expected) {
		try {
			return saved.exists() && Arrays.equals(expected, Files.readAllBytes(saved.toPath()));
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void pageDownloadSavesFileOnceAndAgainAfterItFinished() throws Exception {
		server.serve("/game.apk", apk, true);
		DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
		Intent intent = downloadFromPage(service);
		service.onStartCommand(intent, 0, 2); // still downloading: starts nothing new
		await(() -> savedEquals(apk));
		Thread.sleep(500); // finishDown runs just after the last byte is written
		assertEquals(3, server.requests.size()); // the size, then two ranges

		saved.delete();
		service.onStartCommand(intent, 0, 3);
		await(() -> savedEquals(apk));
		assertEquals(6, server.requests.size());
	}

	@Test
	public void serverIgnoringRangeWritesNothing() throws Exception {
		server.serve("/game.apk", apk, false);
		DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
		Intent intent = downloadFromPage(service);
		await(() -> server.requests.size() == 3);
		Thread.sleep(500);
		assertArrayEquals(new byte[apk.length], Files.readAllBytes(saved.toPath()));
		service.onStartCommand(intent, 0, 2); // never finished, so still taken
		Thread.sleep(500);
		assertEquals(3, server.requests.size());
	}
}
