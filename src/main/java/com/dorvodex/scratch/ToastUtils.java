/*
 * Shows messages through one shared Toast, reusing it with new text instead of stacking toasts.
 * The Toast is built on the application context, so holding it statically does not keep the
 * calling activity.
 */
package com.dorvodex.scratch;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    protected static Toast toast = null;
    private static long lastShowTime = 0l;
    private static long currentTime = 0l;
    private static String lastMessage;

    public static void showToast(Context context, String message){
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            currentTime = System.currentTimeMillis();
            lastMessage = message;
        } else {
            currentTime = System.currentTimeMillis();
            if (message.equals(lastMessage)){
                // lastShowTime is set on every call, so this holds whenever the clock has moved
                // since the previous call.
                if (currentTime - lastShowTime > 0){
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShowTime = currentTime;
    }

}
