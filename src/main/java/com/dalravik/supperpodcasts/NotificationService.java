/*
 * Keeps playback in the foreground with an ongoing custom notification, driven by two intent
 * actions. The start action builds a RemoteViews layout with podcast and station names from prefs.
 * It adds a tap intent that reopens MainActivity in a fresh task and a close button that sends the
 * stop action back to this service, then starts the foreground with id 101. The stop action comes
 * from that button or from CountDownService when its timer ends. It pauses the player if
 * MainActivity is resumed and releases it otherwise, then removes the notification and stops the
 * service.
 */
package com.dalravik.supperpodcasts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import aworld.podcast.france.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class NotificationService extends Service {

    /**
     * The notification is held in a field so that Picasso can update it under id 101 once the logo
     * loads.
     */
    Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction().equals("com.dalravik.supperpodcasts.action.startforeground")) {
            showForegroundNotification();
        } else if (intent != null && intent.getAction().equals("com.dalravik.supperpodcasts.action.stopforeground")) {
            if(MainActivity.isActivityResumed()) {
                MainActivity.pausePlayer();
            }
            else {
                MainActivity.releasePlayer();
            }
            // Passing true also removes the notification as the service leaves the foreground.
            stopForeground(true);
            stopSelf();
        }
        // Returned for every intent; after a restart by the system the intent is null and neither
        // branch runs.
        return START_STICKY;
    }

    private void showForegroundNotification(){

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.view_notification);

        // events
        Intent actionIntent = new Intent(this, MainActivity.class);
        actionIntent.setAction("com.dalravik.supperpodcasts.action.main");
        // NEW_TASK together with CLEAR_TASK clears any existing task, so a tap starts MainActivity
        // at the root.
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, actionIntent, 0);

        Intent stopIntent = new Intent(this, NotificationService.class);
        stopIntent.setAction("com.dalravik.supperpodcasts.action.stopforeground");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);
        views.setOnClickPendingIntent(R.id.btn_close_noti, stopPendingIntent);

        views.setTextViewText(R.id.txt_title_noti, AppUtils.getStringPref(MyApplication.getContext(), "podcast_name"));
        views.setTextViewText(R.id.txt_name_noti, AppUtils.getStringPref(MyApplication.getContext(), "station_name"));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notificationBuilder;
        // From API 26, a notification must belong to a channel; creating a channel that already
        // exists is allowed, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "channel_3108_2020";
            String channelDescription = "World Podcasts";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription, importance);
            notificationChannel.setDescription(channelDescription);
            // A null sound keeps the channel silent.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new Notification.Builder(this, channelId);
        }
        else {
            notificationBuilder = new Notification.Builder(this);
        }
        notification = notificationBuilder.setSmallIcon(R.drawable.ic_radio).build();
        // The custom layout replaces the standard content, and assigning flags sets ongoing as the
        // only flag, so the user can't swipe the notification away.
        notification.contentView = views;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentIntent = pendingIntent;

        // load logo - with fallback
        String strLogo = AppUtils.getStringPref(MyApplication.getContext(), "station_logo");
        // A missing, empty or literal "null" logo pref falls back to the launcher icon.
        if(strLogo != null && !strLogo.equals("") && !strLogo.equals("null")) {
            RequestCreator request = Picasso.get().load(strLogo);

            // The logo is fitted inside 96×96 and is never enlarged.
            request.resize(96, 96);
            request.onlyScaleDown();
            request.centerInside();
            // The id 101 must match the startForeground id, so that the loaded image updates the
            // same notification.
            request.into(views, R.id.img_logo_noti, 101, notification);
        } else {
            views.setImageViewResource(R.id.img_logo_noti, R.mipmap.ic_launcher);
        }

        startForeground(101, notification);
    }

}
