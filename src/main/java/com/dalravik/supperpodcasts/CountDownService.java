/*
 * Runs a sleep countdown in a started service. Each start command reads a minute count from the
 * intent, cancels any running timer and starts a new one that ticks once a minute. Each tick
 * broadcasts the milliseconds left and stores the whole minutes left in the int pref
 * countdown_remaining. When the timer finishes, it zeroes that pref, turns the sleep timer flag
 * off, sends the stop action to NotificationService and broadcasts the finished state. Destroying
 * the service cancels the timer, so no tick or finish fires after that.
 */
package com.dalravik.supperpodcasts;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class CountDownService extends Service {
    /**
     * One intent object is reused for every broadcast, so each send sets both countdown_remaining
     * and countdown_finished before sending, and receivers should read both.
     */
    Intent broadcastIntent = new Intent("com.dalravik.supperpodcasts.countdown_br");
    CountDownTimer timer = null;
    int countdownMinutes;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("BroadcastService", "Starting timer...");
    }

    @Override
    public void onDestroy() {

        // Without this cancel, ticks and onFinish would keep firing after the service is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Log.i("BroadcastService", "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent == null) {
                countdownMinutes = 0;
            }
            countdownMinutes = intent.getIntExtra("countdown_minutes", 0);
            // A new start replaces the running countdown instead of adding a second timer, which
            // would broadcast interleaved counts.
            if(timer!=null) {
                timer.cancel();
            }
            // The length is minutes times 60,000 ms with a 60,000 ms interval, so 15 minutes gives
            // 900,000 ms and a tick about once a minute; the int product fits only up to 35,791
            // minutes.
            timer = new CountDownTimer(countdownMinutes * 60 * 1000, 60*1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    Log.i("BroadcastService", "Countdown seconds remaining: " + (seconds));
                    broadcastIntent.putExtra("countdown_remaining", millisUntilFinished);
                    broadcastIntent.putExtra("countdown_finished", false);
                    // Whole minutes are truncated, so 539,000 ms gives 539 seconds and stores 8.
                    AppUtils.setIntPref(MyApplication.getContext(), "countdown_remaining", (int) (seconds/60));
                    sendBroadcast(broadcastIntent); // Broadcast countdown info
                }
                @Override
                public void onFinish() {
                    Log.i("BroadcastService", "Timer finished");
                    MainActivity.setSleepTimerOn(false);
                    AppUtils.setIntPref(MyApplication.getContext(), "countdown_remaining", 0);
                    // stop the foreground notification service
                    Intent notifyIntent = new Intent(CountDownService.this, NotificationService.class);
                    // This action makes NotificationService pause or release the player and leave
                    // the foreground.
                    notifyIntent.setAction("com.dalravik.supperpodcasts.action.stopforeground");
                    startService(notifyIntent);
                    broadcastIntent.putExtra("countdown_finished", true);
                    broadcastIntent.putExtra("countdown_remaining", 0);
                    sendBroadcast(broadcastIntent); // Broadcast the finished state
                }
            };
            timer.start();
        } catch (Exception e) {
            // ignore the exception thrown by intent.getIntExtra()
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
