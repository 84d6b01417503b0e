/*
 * Lets the caller decide, for each throwable and thread, whether a crash is reported.
 */
package com.bytedance.tea.crash;

public interface CrashFilter {
    /**
     * @return true to report the crash
     */
    boolean filter(Throwable throwable, Thread thread);
}
