/*
 * Turns a throwable's printed stack trace, causes included, into a string; a null throwable throws
 * NullPointerException.
 */
package com.bytedance.tea.crash.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtils {

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
