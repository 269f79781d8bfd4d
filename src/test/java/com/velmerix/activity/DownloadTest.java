/*
 * Tests the APK download that the page asks for: MainActivity's bridge call starts
 * DownloaderService, which fetches the file from LocalServer as a size request plus byte ranges
 * and saves it under BOOTPATH. The first test checks that a repeated start during a download is
 * ignored and that a start after it finishes downloads again. The second drives a DownLoader
 * directly through a handler whose latches order a range failure, a pause and the other range's
 * remainder.
 */
package com.velmerix.activity;

import static com.velmerix.activity.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		// The pattern i*13+1, wrapping at 256, makes a misplaced or shifted range show up as a
		// mismatch; byte 0 is 1, not 0.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 13 + 1);
		}
		server = new LocalServer();
		saved = new File(DownloaderService.BOOTPATH, "game.apk");
		// Removed first so that a file from an earlier run can't satisfy savedEquals.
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
		// The shadow only records the started intent, so the test delivers it to the service
		// itself, with start id 1.
		service.onStartCommand(intent, 0, 1);
		return intent;
	}

	private boolean savedEquals(byte[] expected) {
		try {
			// A missing or unreadable file counts as not yet equal, so await keeps polling.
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
		// Three requests: one without a range for the size, then one for each of the two ranges.
		assertEquals(3, server.requests.size()); // the size, then two ranges

		saved.delete();
		service.onStartCommand(intent, 0, 3);
		await(() -> savedEquals(apk));
		// The finished download has ended its run, so the third start fetches again: three more
		// requests, six in all.
		assertEquals(6, server.requests.size());
	}

	@Test
	public void pauseHoldsEveryRangeWhenAnotherFailsAndTheFailureIsReported() throws Exception {
		byte[] big = new byte[10000];
		Arrays.fill(big, (byte) 7);
		CountDownLatch firstPart = new CountDownLatch(1), paused = new CountDownLatch(1), failed = new CountDownLatch(1);
		server.server.createContext("/big.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			try {
				if (range == null) { // the size
					exchange.sendResponseHeaders(200, big.length);
					exchange.getResponseBody().write(big);
				} else if (range.startsWith("bytes=0-")) { // the first range fails once the loader is paused
					paused.await();
					exchange.sendResponseHeaders(500, -1);
					failed.countDown();
				} else { // the second range sends a part, then the rest after the first range's thread ended
					// Promises 5000 bytes but first sends only 100 and flushes them, then waits
					// for the failure plus 300 ms before sending the rest.
					exchange.sendResponseHeaders(206, 5000);
					exchange.getResponseBody().write(big, 5000, 100);
					exchange.getResponseBody().flush();
					firstPart.countDown();
					failed.await();
					Thread.sleep(300);
					exchange.getResponseBody().write(big, 5100, 4900);
				}
			} catch (Exception e) { // the paused range hung up
			} finally {
				exchange.close();
			}
		});
		List<String> errors = new CopyOnWriteArrayList<String>();
		File file = File.createTempFile("big", ".apk");
		file.deleteOnExit();
		// Two threads; the handler above assumes the 10000 bytes split at 5000 between the two
		// ranges.
		DownLoader loader = new DownLoader(server.url("/big.apk"), 2, file.getPath());
		loader.setCallback(new DownLoader.Callback() {
			@Override
			public void finishDown(String url) {
			}

			@Override
			public void errorDown(String error) {
				errors.add(error);
			}
		});
		loader.loadfill();
		assertTrue(firstPart.await(10, TimeUnit.SECONDS));
		Thread.sleep(300); // the second range has written its first part
		loader.pause();
		paused.countDown();
		Thread.sleep(1500);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Index 9999 is read, so the loader must have sized the file to 10000 bytes; zero at both
		// ends means neither the failed range nor the paused one wrote there.
		assertEquals("the failed range writes nothing", 0, bytes[0]);
		assertEquals("the paused range stops", 0, bytes[big.length - 1]);
		// The failure is reported exactly once, as HTTP 500, even though the loader was already
		// paused.
		assertEquals(Arrays.asList("HTTP 500"), errors);
	}
}
