package com.dramelor.ziktalk2;

import com.dramelor.ziktalk2.ui.application.MyApplication;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * MyApplication as the tests run it (robolectric.properties): the stand-in server is up and the
 * app pointed at it, with Retrofit answering on the main looper, before any of the app's code runs,
 * so that whatever a test starts talks to the stand-in server, whichever test ran before. The screens
 * a test opened with {@link Screens} are destroyed when it ends.
 */
public class TestApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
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
        Screens.closeAll();
    }
}
