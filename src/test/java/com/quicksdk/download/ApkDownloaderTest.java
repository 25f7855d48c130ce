/*
 * Runs ApkDownloader against a local HTTP server on a free loopback port. The downloader's handler
 * messages are copied into a queue on a separate thread. waitFor reads that queue in order, and
 * each read consumes what it returns, so later waits see only newer messages. One route serves a
 * whole file; the other stops halfway until release is counted down, so a download can be
 * cancelled mid-stream.
 */
package com.quicksdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ly.sdk.mgr.LYSDKManager;
import com.sun.net.httpserver.HttpServer;
import com.valberio.fish.AppActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {

	/**
	 * 1024 * 1024 + 100 = 1,048,676 bytes, just over one binary megabyte; the first test expects
	 * both getTotalMb and getDownloadedMb to give 1 for it.
	 */
	private static final int SIZE = 1024 * 1024 + 100;

	private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
	/**
	 * Holds back the second half of /held.apk. tearDown also counts it down, so a handler thread
	 * is never left waiting when the server stops.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private Handler handler;
	private ApkDownloader downloader;
	private File saveDir;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
		// the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/game.apk", exchange -> {
			// The declared length goes out as Content-Length, so the client knows the full size
			// before any body arrives.
			exchange.sendResponseHeaders(200, SIZE);
			exchange.getResponseBody().write(new byte[SIZE]);
			exchange.close();
		});
		server.createContext("/held.apk", exchange -> {
			// Declares 2048 bytes but sends and flushes only 1024, then blocks on release, so the
			// client holds a partial file until the test lets the rest through.
			exchange.sendResponseHeaders(200, 2048);
			OutputStream body = exchange.getResponseBody();
			body.write(new byte[1024]);
			body.flush();
			try {
				release.await();
				body.write(new byte[1024]);
			} catch (Exception e) {
				// the downloader has gone
			}
			exchange.close();
		});
		server.start();

		// The first login initialises QuickSDK with the product code.
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		// The tests in AppActivityTest show that this marks the SDK unit inited without a
		// permission request, ahead of the login below.
		AppActivity.cancelPermission();
		LYSDKManager.doLogin("");

		// Messages are handled on this separate thread, so they reach the queue while the test
		// thread blocks in waitFor.
		HandlerThread thread = new HandlerThread("download");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is queued because the looper recycles the original Message once
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		downloader = new ApkDownloader(activity, handler);
		saveDir = new File(downloader.buildSavePath());
	}

	@After
	public void tearDown() {
		release.countDown();
		// Stops at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	/**
	 * Expects message 2 first and a 3 somewhere before the 5 ends the wait; a full file of SIZE
	 * bytes then sits in the save directory.
	 */
	@Test
	public void downloadSavesTheApkUnderTheProductCode() throws Exception {
		// The product-code segment of this path depends on the login in setUp having run first.
		assertTrue(saveDir.getPath().endsWith("/gameApk/QUICKSDK_PRODUCT_CODE"));
		downloader.startDownload(url("/game.apk"), "game.apk");
		List<Integer> seen = waitFor(5);
		assertEquals(2, (int) seen.get(0));
		assertTrue(seen.contains(3));
		assertEquals(SIZE, new File(saveDir, "game.apk").length());
		assertEquals(1, downloader.getTotalMb());
		assertEquals(1, downloader.getDownloadedMb());
	}

	/**
	 * Both a failed connection and a cancel mid-stream must leave the save directory empty.
	 */
	@Test
	public void failedAndCancelledDownloadsLeaveNoFile() throws Exception {
		// Binding to port 0 and closing at once yields a port with nothing listening, so the
		// downloader's connection fails and message 4 follows.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		downloader.startDownload("http://127.0.0.1:" + closed.getLocalPort() + "/game.apk", "game.apk");
		waitFor(4);
		assertEquals(0, saveDir.list().length);

		// A new downloader: the failed one may still be finishing its thread.
		downloader = new ApkDownloader(AppActivity.activity, handler);
		downloader.startDownload(url("/held.apk"), "held.apk");
		// Waiting for a 3 means the first 1024 bytes have been received before the cancel.
		waitFor(3);
		downloader.cancelDownload();
		// Releasing the server after the cancel lets its write finish or fail, and the test
		// expects a 6 with no 5 before it.
		release.countDown();
		assertFalse(waitFor(6).contains(5));
		assertEquals(0, saveDir.list().length);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The messages the handler gets up to the first with what; a 4 must carry the error. */
	private List<Integer> waitFor(int what) throws InterruptedException {
		// Each poll waits up to 20 seconds; a timeout fails with the list seen so far. With 2, 3,
		// 3, 5 queued, waitFor(5) returns [2, 3, 3, 5], and anything after the 5 stays queued.
		List<Integer> seen = new ArrayList<Integer>();
		Message msg;
		do {
			msg = messages.poll(20, TimeUnit.SECONDS);
			assertNotNull("no message " + what + " after " + seen, msg);
			seen.add(msg.what);
		} while (msg.what != what);
		if (what == 4) {
			assertNotNull(msg.obj);
		}
		return seen;
	}
}
