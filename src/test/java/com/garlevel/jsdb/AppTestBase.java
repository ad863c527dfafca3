/*
 * Shared JUnit setup for the Robolectric tests: before each test BackendStub is started and
 * PublicValue's base and image URLs are pointed at it, with PublicValue.USER cleared so no login
 * carries over between tests. After each test the backend is stopped. waitFor, nextStarted and
 * open let tests drive activities whose work finishes on other threads and is posted to the main
 * looper.
 */
package com.garlevel.jsdb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garlevel.backend.BackendStub;
import com.garlevel.jsdb.tools.PublicValue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Starts the backend stand-in on a free port and points the app at it. */
public abstract class AppTestBase {
	protected BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendStub.start(0);
		PublicValue.BASEURL = backend.baseUrl();
		PublicValue.IMAGE_SERVER_PATH = backend.baseUrl();
		PublicValue.USER = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Ten-second deadline, checked between rounds; the condition is tried once before any
		// idling.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs whatever was queued along with the work that made the condition true.
		ShadowLooper.idleMainLooper();
	}

	/** The next activity that a started one asked for, waiting for background work to ask. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] found = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in the array; a second call
		// would return the one after it.
		waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
