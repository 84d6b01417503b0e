/*
 * Robolectric tests of the crash SDK's default handler and its unique-key rule. The first test
 * checks which crashes reach a registered callback and which reach only the handler it displaced:
 * a crash right after another, and a crash the filter rejects, do not reach the callback. The
 * second test shows that a unique key is written only when a crash time, a numeric aid and a
 * non-"0" version are all present.
 */
package com.bytedance.tea.crash;

import com.bytedance.tea.crash.entity.CrashData;
import com.bytedance.tea.crash.handler.CrashHandler;
import com.bytedance.tea.crash.util.CrashUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dorvodex.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private final List<String> seen = new ArrayList<>();
    /**
     * Records the crash type, the first stack line and the thread name, for example "JAVA
     * java.lang.IllegalStateException: one crashing".
     */
    private final CrashCallback callback = (type, stack, thread) -> seen.add(type + " " + stack.split("\n")[0] + " " + thread.getName());

    /**
     * The SDK keeps its callbacks, filter and providers in static state, so they are cleared after
     * each test to keep tests from affecting one another.
     */
    @After
    public void reset() {
        CrashManager.getCallbackCenter().getCrashCallbacks().remove(callback);
        CrashManager.setCrashFilter(null);
        CrashManager.setParamsProvider(null);
        CrashManager.setVersionProvider(null);
    }

    /**
     * join returns only after the uncaught exception has been handled, so seen is up to date when
     * crash returns.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "crashing");
        thread.start();
        thread.join();
    }

    @Test
    public void crashReachesCallbackThenDisplacedHandler() throws Exception {
        CrashHandler handler = CrashHandler.getInstance();
        // The SDK's handler is already the default when the test starts.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add("displaced " + e.getMessage()));
        // The test expects the SDK to take the default slot back from the handler just set, and to
        // forward crashes to that displaced handler.
        until(() -> Thread.getDefaultUncaughtExceptionHandler() == handler);
        CrashManager.addCrashCallback(callback);
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        crash("one");
        // "two" comes right after "one" and appears nowhere in the expected list. "three", 21 s
        // later, is kept from the callback by the filter returning false but still reaches the
        // displaced handler.
        crash("two");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        CrashManager.setCrashFilter((throwable, thread) -> false);
        crash("three");
        assertEquals(Arrays.asList("JAVA java.lang.IllegalStateException: one crashing", "displaced one",
                "displaced three"), seen);
    }

    private static String key(JSONObject json) {
        // addUniqueKey writes "unique_key" into the JSON that CrashData wraps, or leaves it
        // absent, in which case optString returns null.
        CrashUtils.addUniqueKey(new CrashData(json), null, CrashType.JAVA);
        return json.optString("unique_key", null);
    }

    @Test
    public void uniqueKeyNeedsCrashTimeAidAndVersion() throws Exception {
        Map<String, Object> params = new HashMap<>();
        String[] version = {"0"};
        CrashManager.setParamsProvider(() -> params);
        CrashManager.setVersionProvider(() -> version[0]);
        params.put("aid", "12");
        // Trace: version "0" gives no key; no crash_time gives none; aid "x" gives none; aid "12",
        // version "3.1" and time 987 give "android_12_3.1_987_JAVA".
        assertNull(key(new JSONObject().put("crash_time", 987)));
        version[0] = "3.1";
        assertNull(key(new JSONObject()));
        params.put("aid", "x");
        assertNull(key(new JSONObject().put("crash_time", 987)));
        params.put("aid", "12");
        assertEquals("android_12_3.1_987_" + CrashType.JAVA, key(new JSONObject().put("crash_time", 987)));
    }
}
