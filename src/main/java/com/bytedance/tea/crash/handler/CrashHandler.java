package com.bytedance.tea.crash.handler;

import android.os.SystemClock;

import com.bytedance.tea.crash.CrashCallback;
import com.bytedance.tea.crash.CrashFilter;
import com.bytedance.tea.crash.CrashManager;
import com.bytedance.tea.crash.CrashType;
import com.bytedance.tea.crash.util.CrashLogger;
import com.bytedance.tea.crash.util.ThrowableUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Process-wide default uncaught-exception handler. It filters each crash, reports it to the
 * registered callbacks, optionally disposes it, then passes it to the handler it displaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private HashSet<Thread.UncaughtExceptionHandler> otherHandlers = new HashSet<>();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashDisposer disposer;

    private long lastCrashTime = -1L;

    private static CrashHandler instance;

    /**
     * Registration comes before the watchdog starts, so the handler installed before this one
     * becomes defaultHandler.
     */
    private CrashHandler() {
        registerHandler();
        startWatchdog();
    }

    public static CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * True means report. No filter, or a filter that throws, also counts as report.
     */
    private boolean filterCrash(Thread thread, Throwable throwable) {
        CrashFilter filter = CrashManager.getCallbackCenter().getCrashFilter();
        if (filter == null) {
            return true;
        }
        try {
            return filter.filter(throwable, thread);
        } catch (Throwable t) {
            // 处理异常时走上报逻辑
            return true;
        }
    }

    /**
     * Background thread that keeps re-installing this handler, so a default handler set later by
     * other code is replaced again. The loop stops only if something inside it throws.
     */
    private void startWatchdog() {
        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Random random = new Random();
                        while (true) {
                            long sleepTime = Math.abs(random.nextLong()) % 5000;
                            Thread.sleep(sleepTime);
                            registerHandler();
                        }
                    } catch (Throwable e) {

                    }
                }
            }.start();
        } catch (Throwable e) {

        }

    }

    private void reportCrash(Thread thread, Throwable throwable) {
        List<CrashCallback> mCrashCallbackList = CrashManager.getCallbackCenter().getCrashCallbacks();
        CrashType crashType = CrashType.JAVA;

        // Each callback has its own try, so one failing callback does not stop the rest or the
        // handler chain.
        for (CrashCallback mCrashCallback : mCrashCallbackList) {
            try {
                mCrashCallback.onCrash(crashType,
                        ThrowableUtils.getStackTrace(throwable), thread);
            } catch (Throwable t) {
                CrashLogger.warn(t);
            }
        }
    }

    /**
     * Does nothing while this is still the default. The first handler it displaces becomes
     * defaultHandler, the one called after every crash. Handlers displaced later only go into
     * otherHandlers.
     */
    private void registerHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
            if (defaultHandler == null) {
                defaultHandler = currentHandler;
            } else {
                otherHandlers.add(currentHandler);
            }
        }
    }

    private void callDefaultHandler(Thread thread, Throwable throwable) {
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    public void setDisposer(CrashDisposer disposer) {
        this.disposer = disposer;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A crash within 20 s (uptime clock) of the last handled one returns at once, without
        // reaching the default handler. lastCrashTime starts at -1, so the first crash always
        // passes.
        if (SystemClock.uptimeMillis() - lastCrashTime < 20000L) {
            return;
        }
        // The disposer gets wall-clock time, while the throttle uses uptime.
        long currentTime = System.currentTimeMillis();
        try {
            lastCrashTime = SystemClock.uptimeMillis();

            // step 1、过滤crash
            boolean result = filterCrash(thread, throwable);
            if (result) {
                // step 2、上报crash
                reportCrash(thread, throwable);
                // step 3、处理crash
                if (result && disposer != null &&
                        disposer.shouldDispose(throwable)) {
                    disposer.dispose(currentTime, thread, throwable);
                    CrashLogger.log("[uncaughtException] mLaunchCrashDisposer " + throwable.toString());
                }
            }
        } catch (Throwable t) {
            CrashLogger.error(t);
        } finally {
            // Runs even when filtering, reporting or disposal throws, so every crash that passes
            // the throttle still reaches the displaced handler.
            callDefaultHandler(thread, throwable);
        }

    }
}
