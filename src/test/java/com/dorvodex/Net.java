package com.dorvodex;

import android.os.Looper;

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
        for (int i = 0; i < 1000 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(ok);
    }

    public static void toast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
