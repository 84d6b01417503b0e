/*
 * Static ten-second gate shared by every caller: the first call passes because lastCallTime starts
 * at 0, and blocked calls do not extend the window.
 */
package com.dorvodex.scratch;

public class ClickThrottle {
    private static long lastCallTime;

    public static boolean isThrottled() {
        long currentTime = System.currentTimeMillis(); // 获取当前时间
        if (currentTime - lastCallTime < 10000) {
            // 在十秒内重复调用，拦截操作
            return true;
        } else {
            // 更新最后调用时间
            lastCallTime = currentTime;
            return false;
        }
    }
}
