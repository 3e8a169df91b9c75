/*
 * Builds WebBrowserActivity directly and checks several things. Its two web panes start on the
 * home page, and the first address bar loads into the first pane only. The UI toggle hides
 * controls. Back asks first: cancelling keeps the screen, and confirming finishes it.
 */
package com.dramelor.ziktalk2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dramelor.ziktalk2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Nothing in the app opens the in-app browser, so it is started as Android would start it. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    @Test
    public void typedAddressLoadsInItsPaneAndBackAsksBeforeLeaving() {
        WebBrowserActivity a = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        WebView first = a.findViewById(R.id.uiWebView1);
        // getLastLoadedUrl reports what loadUrl was given; nothing is fetched.
        assertEquals("https://browser-home.example/", shadowOf(first).getLastLoadedUrl());

        ((EditText) a.findViewById(R.id.uiAddress1)).setText("https://typed.example/page");
        a.findViewById(R.id.uiGo1).performClick();
        assertEquals("https://typed.example/page", shadowOf(first).getLastLoadedUrl());
        // The second pane stays on the home page, so the Go button acts only on its own pane.
        assertEquals("https://browser-home.example/", shadowOf((WebView) a.findViewById(R.id.uiWebView2)).getLastLoadedUrl());

        a.findViewById(R.id.uiAllUIVisibility).performClick();
        // uiTestBtn1 is one of the controls the toggle hides.
        assertEquals(View.GONE, a.findViewById(R.id.uiTestBtn1).getVisibility());

        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());
        // A second Back opens a new dialog, which getLatestDialog then returns.
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
