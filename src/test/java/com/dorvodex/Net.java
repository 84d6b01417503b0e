/*
 * Polling helpers for tests whose results arrive from other threads. until alternates running the
 * main looper and sleeping in real time. The pay helpers build on it to find the pay dialog's
 * WebView, leave the page unpaid and wait for the matching toast.
 */
package com.dorvodex;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests that talk to the stand-in servers: their answers come on other threads. Those tests call
 * StandIns.start() in @Before, not @BeforeClass: the https server's TLS context must be made once Robolectric has put
 * its Conscrypt provider first, as the app's OkHttp then uses it; a SunJSSE server context made earlier hangs the
 * handshake.
 */
public final class Net {
    /** Runs the main looper, with short real sleeps, until done holds (at most about 10 s). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // The condition is checked before each round, and the assignment keeps the last answer for
        // the assert. 1000 rounds of 10 ms of looper time plus 10 ms of real sleep give roughly 10
        // s of real time.
        for (int i = 0; i < 1000 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The test fails if the condition never held.
        assertTrue(ok);
    }

    public static void toast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The pay page the pay SDK shows, once the pay types and the type's parameters have come. */
    public static WebView payPage() throws InterruptedException {
        // The class must be exactly Dialog, so subclasses such as AlertDialog are never taken for
        // the pay page.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == Dialog.class
                && ShadowDialog.getLatestDialog().isShowing());
        // The first child of the content frame is the view passed to setContentView, which is the
        // WebView.
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the view and leaves the pay page it opens unpaid; the page asked for: pay type id, price and name. */
    public static String pay(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        Uri page = Uri.parse(shadowOf(payPage()).getLastLoadedUrl());
        // Cleared so that the toast awaited below must come from this cancel and not from an
        // earlier one with the same text.
        ShadowToast.reset();
        // cancel() fires the dialog's cancel listener, which starts the status query; the helper
        // then waits for the toast for the unpaid result.
        ShadowDialog.getLatestDialog().cancel();
        toast("支付未完成");
        // Joins the three query values with spaces; an absent value appears as "null".
        return page.getQueryParameter("typeid") + " " + page.getQueryParameter("price") + " " + page.getQueryParameter("name");
    }
}
