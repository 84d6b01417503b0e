/*
 * Handles a crash it accepts: shouldDispose picks the throwable, and dispose gets its time and
 * thread.
 */
package com.bytedance.tea.crash.handler;

public interface CrashDisposer {
    boolean shouldDispose(Throwable throwable);

    void dispose(long time, Thread thread, Throwable throwable);
}
