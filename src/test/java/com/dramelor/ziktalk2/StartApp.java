/*
 * Runs the app once from its launcher under Robolectric and records where it lands. It gets the
 * shared StubServer from TestServer and, if asked, seeds an account and stores its profile and
 * ticket in G so the launcher finds a session. It then launches through Screens, prints the
 * current activity and its texts, and renders the window, with any open dialog drawn over it, into
 * a PNG under target.
 */
package com.dramelor.ziktalk2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dramelor.ziktalk2.data.UserProfileData;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: {@code mvn -q test -Dtest=StartApp} (add {@code -Dziktalk2.loggedIn=true} to
 * start with a saved session). Starts the stand-in server in-process, launches the manifest's
 * launcher activity as Android does, waits until the app settles, then prints the screen it
 * reached with its texts and saves a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.dramelor.ziktalk2.ui.application.MyApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestServer.get();
        System.out.println("Stand-in server: " + server.url());
        // Boolean.getBoolean reads a system property, so the session is seeded only when
        // -Dziktalk2.loggedIn=true is passed. It must be stored in G before Screens.launch so the
        // launcher sees it.
        if (Boolean.getBoolean("ziktalk2.loggedIn")) {
            Store.Account a = server.store.createAccount("demo@example.com", "password1", "Demo");
            G.INSTANCE.setUserProfile(StubServer.GSON.fromJson(a.profile, UserProfileData.class));
            G.INSTANCE.setTicket(server.store.issueTicket(a));
            System.out.println("Logged in as demo@example.com (password1)");
        }
        Screens screens = Screens.launch();
        Activity activity = screens.current();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println(screens.texts());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero, so the screen must have been laid out by now.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        root.draw(canvas);
        Dialog dialog = Screens.dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn separately and centred over the screen:
            // a 1080x1920 screen and a 900x600 dialog shift the canvas by (90, 660).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
