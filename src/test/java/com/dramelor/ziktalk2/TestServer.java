/*
 * Holds the one StubServer of the JVM and prepares the app to use it. running() starts the server
 * lazily and republishes its URL in the ziktalk2.server property. get() also clears the down flag
 * and per-process app state, so each test begins logged out. waitFor pumps the main looper while
 * replies arrive on other threads, and the static initializer makes Retrofit pick its Android
 * platform so callbacks reach the main looper.
 */
package com.dramelor.ziktalk2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramelor.ziktalk2.global.GlobalWallet;
import com.dramelor.ziktalk2.stub.server.StubServer;

import java.lang.reflect.Field;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * One stand-in server for the whole test run, with the app pointed at it: Nexus2 keeps the base
 * URL it was built with, so every test talks to the same server and makes its own accounts.
 */
public final class TestServer {
    /**
     * Created by the first running() call and kept for the rest of the run; it is only assigned
     * inside the synchronized methods.
     */
    private static StubServer server;
    /**
     * Shared by every unique() call, so generated names never repeat within one run.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    // Retrofit picks its platform once, by the VM's name: as on a phone ("Dalvik"), its callbacks
    // then come on the main looper, where the app's callbacks touch views, not on OkHttp's threads.
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing initialize=true forces Platform's static setup to run now, while the
            // property reads Dalvik.
            Class.forName("retrofit2.Platform", true, TestServer.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // The real VM name is put back in finally even if loading fails, so only Retrofit's
            // one-time choice sees the changed value.
            System.setProperty("java.vm.name", vm);
        }
    }

    public static synchronized StubServer get() {
        // Clears a down flag that an earlier test set and never reset because it failed first.
        running().down = false;
        G.attachContext(RuntimeEnvironment.getApplication());
        G.INSTANCE.setUserProfile(null); // G keeps the profile in memory across tests; each starts logged out
        try { // one balance fetch at a time per process: a reply an earlier test never took would hold later ones
            // If GlobalWallet has no static field named instance, this throws
            // IllegalStateException, so a rename fails every test loudly.
            Field wallet = GlobalWallet.class.getDeclaredField("instance");
            wallet.setAccessible(true);
            wallet.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** The server as the test left it (started if need be). */
    public static synchronized StubServer running() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox has its own server; the property (read by NexusVolley at each
        // upload) must name the one of the sandbox that runs now
        System.setProperty("ziktalk2.server", server.url());
        return server;
    }

    /** A name no other test uses, e.g. for an email. */
    public static String unique(String prefix) {
        return prefix + counter.incrementAndGet();
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The ten-second limit uses wall time; a condition that is already true skips the loop and
        // gets only the final idle.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever the satisfying reply posted next.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
