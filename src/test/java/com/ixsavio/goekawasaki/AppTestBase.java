package com.ixsavio.goekawasaki;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub content server (the JDK's HttpServer over stubs/content on 127.0.0.1:8765) and
 * the app from TabLoader, as a user would.
 */
public abstract class AppTestBase {

	protected TabLoader loader;

	public static void startContentServer() throws IOException {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
			server.createContext("/", exchange -> {
				File file = new File("stubs/content", URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8"));
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
		} catch (BindException e) {
			// already serving, from an earlier test class
		}
	}

	@Before
	public void startServer() throws IOException {
		startContentServer();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** TabLoader once its tab rows are listed. */
	protected TabLoader startApp() {
		loader = Robolectric.buildActivity(TabLoader.class).setup().get();
		final ViewGroup list = loader.findViewById(R.id.layoutGeneralList);
		waitFor(() -> list.getChildCount() > 0);
		return loader;
	}

	/** Taps the tab row with that text and returns the Intent it starts. */
	protected Intent tapTab(String tabText) {
		ViewGroup list = loader.findViewById(R.id.layoutGeneralList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.txtCalcInflate)).getText().toString().equals(tabText)) {
				row.findViewById(R.id.layoutCalcMain).performClick();
				return shadowOf(loader).getNextStartedActivity();
			}
		}
		throw new AssertionError("no tab " + tabText);
	}

	/** Starts the app and opens the screen of that tab. */
	protected <T extends Activity> T openTab(Class<T> screen, String tabText) {
		startApp();
		return Robolectric.buildActivity(screen, tapTab(tabText)).setup().get();
	}
}
