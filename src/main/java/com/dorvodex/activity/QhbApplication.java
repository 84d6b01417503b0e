/*
 * Sets up process-wide state: it stores the static instance, touches the crash handler and runs a
 * simulated red-packet round on the main thread. A one-second tick that reposts itself counts the
 * round down and drains the pool at random. When the count reaches zero, the tick starts a fresh
 * round. Screens read the shared static fields.
 */
package com.dorvodex.activity;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.tea.crash.handler.CrashHandler;

import java.util.Random;

public class QhbApplication extends Application {

    /** Seconds in one round of the red-packet game. */
    private static final int ROUND_SECONDS = 300;
    /** Yuan in one round's pool. */
    private static final float ROUND_POOL = 1000f;

    public static boolean clickAnalyticsStarted;
    /** Seconds left in the game's current round. */
    public static int countdown;
    /** The countdown that GrabMainActivity saw last. */
    public static int lastSeenCountdown;
    /** The game's "last round's luckiest" line. */
    public static String label;
    /** Yuan left in the current round's pool. */
    public static float poolLeft;
    /** The running application, for code that is given no Context. */
    public static QhbApplication instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private final Runnable roundTick = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                newRound();
            } else {
                // other players grab up to 10 yuan each, 0..2 of them a second
                int cents = Math.round(poolLeft * 100);
                for (int i = random.nextInt(3); i > 0; i--) {
                    cents -= random.nextInt(1000) + 1;
                }
                poolLeft = Math.max(0, cents) / 100f;
            }
            // Reposted after every tick, including the one that starts a new round, so the clock
            // never stops.
            handler.postDelayed(this, 1000);
        }
    };

    private static void newRound() {
        countdown = ROUND_SECONDS;
        poolLeft = ROUND_POOL;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.getInstance();
        // The round starts before the first tick, so countdown is 300 and the pool 1000 from the
        // start.
        newRound();
        handler.postDelayed(roundTick, 1000);
    }
}
