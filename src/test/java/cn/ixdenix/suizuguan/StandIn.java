package cn.ixdenix.suizuguan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in wallpaper server as the README does, and waits for the app's work.
 */
class StandIn {

	static Process start() throws Exception {
		// Runs the server as a single-file program with this JVM's java. The paths are relative,
		// so tests run from the project's folder.
		Process server = new ProcessBuilder(System.getProperty("java.home")
				+ "/bin/java", "stubs/WallpaperServer.java")
				.redirectErrorStream(true).start();
		// its first line says that it serves
		new BufferedReader(new InputStreamReader(server.getInputStream()))
				.readLine();
		return server;
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted. */
	static void settle() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs in order, so the latch counts down only after every task queued
		// before it.
		AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
		assertTrue(latch.await(60, TimeUnit.SECONDS));
		// Then runs onPostExecute and other posted work.
		shadowOf(getMainLooper()).idle();
	}

	/** The colour of a sample data file. */
	static int colour(String path) {
		return BitmapFactory.decodeFile("stubs/data/" + path).getPixel(0, 0);
	}
}
