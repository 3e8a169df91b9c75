package com.dramelor.ziktalk2;

import com.dramelor.ziktalk2.ui.application.MyApplication;

/**
 * MyApplication as the tests run it (robolectric.properties): the stand-in server is up and the
 * app pointed at it, with Retrofit answering on the main looper, before any of the app's code runs,
 * so that whatever a test starts talks to the stand-in server, whichever test ran before.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        TestServer.running();
        super.onCreate();
    }
}
