package com.cydavel.personal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydavel.core.widget.loader.Loader;
import com.cydavel.stub.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts a fresh API stand-in on a free port for each test and points the app's HTTP client at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        // the loader is one dialog for the whole process: none is left on a window that is gone
        Loader.stopLoading();
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("api.base.url");
        server.stop();
    }

    /** Idles the main looper until the condition holds (the answers of OkHttp arrive on its threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // the clock moves with the wait, so frames (a list's layout after its data changed) run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
