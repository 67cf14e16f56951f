/*
 * Shows the podcast list fetched from the server with a native ad row, and after a podcast is
 * clicked, that podcast's episodes. Episodes play through one shared MediaPlayer. ListLoadTask
 * fetches and parses a list off the main thread, then stores it and calls showList. showList
 * rebuilds the adapter from the current mode, the list-mode and theme prefs, and the favourites
 * filter. The player, the sleep-timer flag and the resumed and player-mode flags are static, so
 * they can be read and changed without an instance.
 */
package com.dalravik.supperpodcasts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import aworld.podcast.france.R;

import com.facebook.ads.NativeAd;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.JsonField;

/**
 * Main screen: the podcast list, and in player mode one podcast's episodes, which play on click;
 * holds the player, the sleep timer and the favourites controls.
 */
public class MainActivity extends Activity {

    /**
     * Only one player exists at a time: onItemClick releases the previous one before making a new
     * one.
     */
    private static MediaPlayer player;
    private static boolean sleepTimerOn = false;
    private static boolean resumed = false;
    /**
     * Static, so it outlives the activity; onCreate resets it so each new screen starts on the
     * podcast list.
     */
    private static boolean playerMode = false;

    private FastScrollRecyclerView recyclerView;
    private TextView timerText;
    // The podcast list as loaded (with the ad row), and the open podcast's episodes.
    private ArrayList<Object> podcasts = new ArrayList<>();
    private ArrayList<Object> episodes = new ArrayList<>();
    private NativeAd loadedAd;
    private boolean favouritesOnly = false;

    private final BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long of milliseconds per tick, an int 0 at the end.
            Number remaining = (Number) intent.getExtras().get("countdown_remaining");
            // Example: 300000 ms left gives 300 seconds and the text 05:00. On the finished
            // broadcast the ternary never reads the remaining value.
            timerText.setText(intent.getBooleanExtra("countdown_finished", false)
                    ? "" : TimeFormatter.formatTime((int) (remaining.longValue() / 1000)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playerMode = false;
        recyclerView = findViewById(R.id.list);
        timerText = findViewById(R.id.txt_timer);
        // Spacing 12 over three columns; the tests check left and right offsets of 12/4, 8/8 and
        // 4/12 across a row.
        recyclerView.addItemDecoration(new GridSpacingDecoration(12, 3));

        findViewById(R.id.btn_mode).setOnClickListener(v -> flipPref("list_mode"));
        findViewById(R.id.btn_theme).setOnClickListener(v -> flipPref("white_theme"));
        findViewById(R.id.btn_sleep).setOnClickListener(v -> toggleSleepTimer());
        findViewById(R.id.btn_favourites).setOnClickListener(v -> {
            // Outside player mode the favourites button does nothing.
            if (playerMode) {
                favouritesOnly = !favouritesOnly;
                showList();
            }
        });
        ItemClickSupport.get(recyclerView)
                .setOnItemClickCallback((rv, position, view) -> onItemClick(position))
                .setOnItemLongClickCallback((rv, position, view) -> onItemLongClick(position));

        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            // Returns before the list load and the ad request, so the list never gets an adapter.
            return;
        }
        new ListLoadTask(false).execute("podcasts/fr.txt");
        NativeAd nativeAd = new NativeAd(this);
        nativeAd.setAdListener(ad -> {
            loadedAd = ad;
            placeAd();
            // An ad arriving while episodes are shown is still placed in the podcast list, but the
            // episode list stays on screen.
            if (!playerMode) showList();
        });
        nativeAd.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        registerReceiver(countdownReceiver, new IntentFilter("com.dalravik.supperpodcasts.countdown_br"));
    }

    @Override
    protected void onPause() {
        resumed = false;
        unregisterReceiver(countdownReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (playerMode) {
            // Back from episodes returns to the podcast list and clears the favourites filter; the
            // episodes list itself is kept.
            playerMode = false;
            favouritesOnly = false;
            showList();
        } else {
            super.onBackPressed();
        }
    }

    public static void setSleepTimerOn(boolean on) {
        sleepTimerOn = on;
    }

    public static boolean isSleepTimerOn() {
        return sleepTimerOn;
    }

    /** Named apart from Activity.isResumed(), which is final. */
    public static boolean isActivityResumed() {
        return resumed;
    }

    public static boolean isPlayerMode() {
        return playerMode;
    }

    public static void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void flipPref(String key) {
        // Prefs hold 0 or 1, so 1 minus the value flips them: 0 becomes 1 and 1 becomes 0.
        AppUtils.setIntPref(this, key, 1 - AppUtils.getIntPref(this, key));
        showList();
    }

    /** Puts the loaded ad into the podcast list as its fourth row, or last when it is shorter. */
    private void placeAd() {
        // The contains check stops a second copy when both the ad listener and a list load call
        // this. An ad that arrives before any podcasts waits until ListLoadTask calls this again.
        // Example: four podcasts put the ad at index 3, two podcasts at index 2.
        if (loadedAd != null && !podcasts.isEmpty() && !podcasts.contains(loadedAd)) {
            podcasts.add(Math.min(3, podcasts.size()), loadedAd);
        }
    }

    private void showList() {
        int listMode = AppUtils.getIntPref(this, "list_mode");
        // A copy, so the favourites filter below never removes items from the episodes list
        // itself.
        ArrayList<Object> items = new ArrayList<>(playerMode ? episodes : podcasts);
        if (playerMode && favouritesOnly) {
            ArrayList<String> favouriteUrls = RadioDatabase.getInstance(this).getFavouriteUrls();
            // Keeps only episodes whose description is among the stored favourite URLs.
            items.removeIf(item -> !favouriteUrls.contains(((Podcast) item).description));
        }
        // List mode 0 is a three-column grid; any other value gives one column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, listMode == 0 ? 3 : 1));
        recyclerView.setAdapter(new StationAdapter(this, items, listMode, AppUtils.getIntPref(this, "white_theme")));
    }

    private Object itemAt(int position) {
        // Positions index the adapter's own items, which can be filtered or include the ad, not
        // podcasts or episodes directly.
        return ((StationAdapter) recyclerView.getAdapter()).getItems().get(position);
    }

    private void onItemClick(int position) {
        Object item = itemAt(position);
        // Clicks on the ad row are ignored.
        if (!(item instanceof Podcast)) return;
        Podcast podcast = (Podcast) item;
        if (!playerMode) {
            // The tests see the podcast with this saved id highlighted in the list.
            AppUtils.setLongPref(this, "podcast_id", podcast.podcastId);
            AppUtils.setStringPref(this, "podcast_name", podcast.name);
            new ListLoadTask(true).execute("episodes/" + podcast.podcastId + ".txt");
            return;
        }
        // An episode's description is its audio URL.
        AppUtils.setStringPref(this, "station_name", podcast.name);
        AppUtils.setStringPref(this, "station_url", podcast.description);
        AppUtils.setStringPref(this, "station_logo", podcast.artworkUrl);
        // Releases the old player first, so a click on another episode stops the previous one.
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(podcast.description);
            // Playback starts only once asynchronous preparation ends, which keeps network
            // preparation off the main thread.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception ex) {
            // After a failed setup the prefs above stay saved, and the notification service below
            // still starts.
            Toast.makeText(this, R.string.load_failed, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(this, NotificationService.class);
        intent.setAction("com.dalravik.supperpodcasts.action.startforeground");
        startService(intent);
        // Rebinds every row; the tests see the played episode's row turn green after this.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private boolean onItemLongClick(int position) {
        Object item = itemAt(position);
        // Returning false leaves the long click unhandled in the podcast list and on the ad row.
        if (!playerMode || !(item instanceof Podcast)) return false;
        String url = ((Podcast) item).description;
        RadioDatabase database = RadioDatabase.getInstance(this);
        // Checked before adding so the toast can tell a new favourite from one already saved.
        // setFavourite then flags any radio row with the same URL.
        boolean added = !database.isFavourite(url);
        if (added) {
            database.addFavourite(url);
            database.setFavourite(url, 1);
        }
        Toast.makeText(this, added ? R.string.favourite_added : R.string.already_favourite, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void toggleSleepTimer() {
        Intent intent = new Intent(this, CountDownService.class);
        if (isSleepTimerOn()) {
            // A second press while the timer runs stops the countdown service and clears the text
            // instead of asking again.
            stopService(intent);
            setSleepTimerOn(false);
            timerText.setText("");
            return;
        }
        String[] minutes = getResources().getStringArray(R.array.sleep_minutes);
        new AlertDialog.Builder(this).setTitle(R.string.sleep_title).setItems(minutes, (dialog, which) -> {
            // The dialog items are whole minutes written as text; the tests show the first item is
            // 5.
            startService(intent.putExtra("countdown_minutes", Integer.parseInt(minutes[which])));
            setSleepTimerOn(true);
        }).show();
    }

    /** Fills one Podcast per JSON object, each field from the key its @JsonField names. */
    static ArrayList<Podcast> parsePodcasts(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        ArrayList<Podcast> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Podcast podcast = new Podcast();
            // getFields lists public fields only. Fields without @JsonField keep their defaults,
            // as do fields whose key is missing or null in the object.
            for (Field field : Podcast.class.getFields()) {
                JsonField key = field.getAnnotation(JsonField.class);
                if (key != null && !object.isNull(key.value())) {
                    // Long fields read their key with getLong and every other annotated field with
                    // getString. Any parse or type error throws out of this method, and
                    // ListLoadTask turns that into a null result.
                    field.set(podcast, field.getType() == Long.class
                            ? object.getLong(key.value()) : object.getString(key.value()));
                }
            }
            list.add(podcast);
        }
        return list;
    }

    /** Fetches a list from the storage server: the podcasts, or one podcast's episodes. */
    class ListLoadTask extends AsyncTask<String, Void, ArrayList<Podcast>> {
        private final boolean forEpisodes;

        ListLoadTask(boolean forEpisodes) {
            this.forEpisodes = forEpisodes;
        }

        @Override
        protected ArrayList<Podcast> doInBackground(String... path) {
            try {
                // Example: the server URL pref followed by podcasts/fr.txt for the list, or
                // episodes/101.txt for podcast 101.
                return parsePodcasts(AppUtils.fetchUrl(WelcomeActivity.serverUrl(MainActivity.this) + path[0]));
            } catch (Exception ex) {
                // A failed fetch (null) or a malformed list.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Podcast> result) {
            if (result == null) {
                Toast.makeText(MainActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
                return;
            }
            if (forEpisodes) {
                // Player mode is set only after a successful episode load, so a failed load stays
                // on the podcast list.
                episodes = new ArrayList<>(result);
                playerMode = true;
            } else {
                podcasts = new ArrayList<>(result);
                // The new list drops any ad placed in the old one, so the ad is placed again.
                placeAd();
            }
            showList();
        }
    }
}
