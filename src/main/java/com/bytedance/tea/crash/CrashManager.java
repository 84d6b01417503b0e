/*
 * Keeps process-wide crash-reporting state in static fields: one CallbackCenter holding a filter
 * and a list of callbacks, plus optional providers for the report's params and the app version.
 * Setters write these fields, and getters hand them to whatever builds the report. Both providers
 * stay null until set, so readers must expect null.
 */
package com.bytedance.tea.crash;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds what the crash handler consults: the filter and callbacks that callers register, and the
 * providers of the report's params and of the app version.
 */
public final class CrashManager {

    /**
     * Created once and never replaced, so a reference taken from getCallbackCenter() stays current
     * after later registrations.
     */
    private static final CallbackCenter callbackCenter = new CallbackCenter();
    private static ParamsProvider paramsProvider;
    private static VersionProvider versionProvider;

    private CrashManager() {
    }

    public static CallbackCenter getCallbackCenter() {
        return callbackCenter;
    }

    public static ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    public static VersionProvider getVersionProvider() {
        return versionProvider;
    }

    public static void setCrashFilter(CrashFilter filter) {
        callbackCenter.crashFilter = filter;
    }

    public static void addCrashCallback(CrashCallback callback) {
        // Duplicates are kept, so a callback added twice appears twice in the list.
        callbackCenter.crashCallbacks.add(callback);
    }

    public static void setParamsProvider(ParamsProvider provider) {
        paramsProvider = provider;
    }

    public static void setVersionProvider(VersionProvider provider) {
        versionProvider = provider;
    }

    public static class CallbackCenter {
        /**
         * Volatile so that a filter set on one thread is seen by a thread that crashes later; null
         * means none is set.
         */
        private volatile CrashFilter crashFilter;
        // Read by the crashing thread while others may register.
        private final List<CrashCallback> crashCallbacks = new CopyOnWriteArrayList<>();

        public CrashFilter getCrashFilter() {
            return crashFilter;
        }

        public List<CrashCallback> getCrashCallbacks() {
            return crashCallbacks;
        }
    }

    public interface ParamsProvider {
        Map<String, Object> getParams();
    }

    public interface VersionProvider {
        String getVersion();
    }
}
