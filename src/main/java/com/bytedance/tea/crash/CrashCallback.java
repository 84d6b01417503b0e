/*
 * Receives each reported crash with its type, stack text and crashing thread.
 */
package com.bytedance.tea.crash;

public interface CrashCallback {
    void onCrash(CrashType crashType, String stack, Thread thread);
}
