/*
 * Application used for the test run, hooked into Robolectric's per-test lifecycle. onCreate makes
 * sure the StubServer is running before MyApplication's own start-up runs. afterTest closes the
 * screens a test opened and keeps pumping the main looper until the server has been quiet long
 * enough, so late replies are delivered inside the test that caused them.
 */
package com.dramelor.ziktalk2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.application.MyApplication;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * MyApplication as the tests run it (robolectric.properties): the stand-in server is up and the
 * app pointed at it, with Retrofit answering on the main looper, before any of the app's code runs,
 * so that whatever a test starts talks to the stand-in server, whichever test ran before. When a
 * test ends, the screens it opened with {@link Screens} are destroyed and the answers to its last
 * requests are delivered, so that none of them lands in the next test.
 */
public class TestApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        // This must come before super.onCreate so the server URL property is already set when app
        // start-up code runs.
        TestServer.running();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            drain();
        } catch (InterruptedException e) {
            // afterTest cannot throw checked exceptions, so an interruption becomes a test
            // failure.
            throw new AssertionError(e);
        }
    }

    private static void drain() throws InterruptedException {
        Screens.closeAll();
        StubServer server = TestServer.running();
        long start = System.currentTimeMillis();
        // The loop runs at least 200 ms and at most 5 s. Within that window it keeps going while a
        // request is in flight or the last answer came under 300 ms ago: for example, an answer at
        // 150 ms keeps it looping until about 450 ms.
        while (System.currentTimeMillis() < start + 5000 && (System.currentTimeMillis() < start + 200
                || server.busy.get() > 0 || System.currentTimeMillis() - server.lastAnswer < 300)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
