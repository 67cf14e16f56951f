/*
 * Drives the whole app under Robolectric. Each test starts at WelcomeActivity through AppHost,
 * with the server URL pref pointing at a local StorageServer. Tests find rows by their shown name
 * and read row backgrounds by the drawable they were created from. They reach the static player
 * through reflection to check its state. Services the app starts do not run by themselves:
 * runNotificationService and the sleep test take the next started intent and build the service
 * from it.
 */
package com.dalravik.supperpodcasts;

import static com.dalravik.supperpodcasts.AppHost.recycler;
import static com.dalravik.supperpodcasts.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aworld.podcast.france.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import storage.StorageServer;

/** The app's jobs, each from WelcomeActivity, against the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StorageServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; tearDown stops it and releases the static player a test may
        // have started.
        server = new StorageServer();
        AppHost.setUp(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        MainActivity.releasePlayer();
    }

    private static View row(RecyclerView list, String name) throws InterruptedException {
        // Waits up to ten seconds for the row to be laid out before returning it.
        waitFor(() -> find(list, name) != null);
        return find(list, name);
    }

    private static View find(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a txt_name view are skipped.
            TextView text = list.getChildAt(i).findViewById(R.id.txt_name);
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static int background(View row) {
        // The resource id the background drawable was inflated from, so tests can compare it
        // against R.drawable values.
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    private static ShadowMediaPlayer.State playerState() throws Exception {
        // The player field is private and static, so it is read by reflection with a null
        // instance; a released player reads as null.
        Field field = MainActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(null);
        return player == null ? null : shadowOf(player).getState();
    }

    private NotificationService runNotificationService(String action) {
        // Takes the oldest started service intent not yet taken, so each call consumes one start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.dalravik.supperpodcasts.action." + action, intent.getAction());
        // Builds the service from that intent and runs one onStartCommand, as the system would
        // deliver it.
        return Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
    }

    /** Opens a podcast from the list and plays one of its episodes. */
    private RecyclerView play(MainActivity main, String podcast, String episode) throws Exception {
        RecyclerView list = recycler(main);
        row(list, podcast).performClick();
        row(list, episode).performClick();
        // Playback counts as started only once the asynchronous prepare completes and the prepared
        // listener calls start.
        waitFor(() -> {
            try {
                return playerState() == ShadowMediaPlayer.State.STARTED;
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        return list;
    }

    @Test
    public void splashStoresTheServedConfigAndOpensMain() throws Exception {
        AppHost.launch();
        // 5 is the interstitial count in the served config/config.txt, which RulesTest also reads.
        assertEquals(5, AppUtils.getIntPref(app, "interstitial_count"));
        assertTrue(AppUtils.getStringPref(app, "me_ad").startsWith("[{\"title\": \"Podcasts France\""));
    }

    @Test
    public void nothingServedKeepsTheCountStoresNoAdAndStillOpensMain() throws Exception {
        // Every fetch under this prefix fails, covering the config, the ad and the podcast list.
        AppUtils.setStringPref(app, "server_url", server.url() + "missing/");
        AppUtils.setIntPref(app, "interstitial_count", 7);
        AppHost.openMain();
        assertEquals(7, AppUtils.getIntPref(app, "interstitial_count"));
        // With no ad served, an empty JSON array is stored.
        assertEquals("[]", AppUtils.getStringPref(app, "me_ad"));
        // The failed podcast list load ends in the load_failed toast rather than a list.
        waitFor(() -> app.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aConfigThatIsNotJsonKeepsTheCountAndStillStoresTheAd() throws Exception {
        Path folder = Files.createTempDirectory("storage");
        Files.createDirectories(folder.resolve("config"));
        Files.write(folder.resolve("config/config.txt"), "not json".getBytes());
        Files.write(folder.resolve("config/fr.txt"), "[{\"title\": \"Ad\"}]".getBytes());
        // A second server that reads its files from this temporary folder.
        StorageServer other = new StorageServer(0, folder.toString());
        try {
            AppUtils.setStringPref(app, "server_url", other.url());
            AppUtils.setIntPref(app, "interstitial_count", 7);
            AppHost.openMain();
            assertEquals(7, AppUtils.getIntPref(app, "interstitial_count"));
            // The ad body is stored as fetched, trailing newline included, even though the config
            // beside it does not parse.
            assertEquals("[{\"title\": \"Ad\"}]\n", AppUtils.getStringPref(app, "me_ad"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void noNetworkShowsAMessageInsteadOfTheList() throws Exception {
        // No active network makes MainActivity return from onCreate before loading anything.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = AppHost.openMain().get();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // No adapter means neither the list nor the ad was ever shown.
        assertNull(recycler(main).getAdapter());
    }

    @Test
    public void listShowsPodcastsAndTheAdInEachModeAndTheme() throws Exception {
        // 102 is Science Hebdo's id, so its row is the one highlighted in green below.
        AppUtils.setLongPref(app, "podcast_id", 102);
        MainActivity main = AppHost.launch().get();
        RecyclerView list = recycler(main);

        // Grid: three evenly spaced columns, the saved podcast highlighted, the ad fourth.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Spacing 12 over three columns: left falls and right rises by 4 per column. Each column
        // gives up 16 pixels, and each gap between columns is 12 (4 + 8, 8 + 4).
        int[][] offsets = {{12, 4}, {8, 8}, {4, 12}};
        for (int i = 0; i < 3; i++) {
            Rect rect = new Rect();
            list.getItemDecorationAt(0).getItemOffsets(rect, list.getChildAt(i), list, null);
            assertEquals(offsets[i][0], rect.left);
            assertEquals(offsets[i][1], rect.right);
        }
        assertEquals(R.drawable.btn_black_big, background(row(list, "Histoire Courte")));
        assertEquals(R.drawable.btn_green, background(row(list, "Science Hebdo")));
        // Four podcasts put the ad at index 3, the fourth row.
        assertEquals("Sample advertiser", ((TextView) list.getChildAt(3).findViewById(R.id.ad_headline)).getText());
        // Section names feed the fast-scroll bubble; the item at position 2 gives the letter C.
        assertEquals("C", ((StationAdapter) list.getAdapter()).getSectionName(2));

        // Switches to one column; the row views are rebuilt, so rows are looked up again by name.
        main.findViewById(R.id.btn_mode).performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        TextView artist = row(list, "Cuisine du Soir").findViewById(R.id.txt_category);
        // A podcast with no usable artist shows N/A, the rule RulesTest checks on Podcast.
        assertEquals("N/A", artist.getText());
        assertEquals(0xFFFFFFFF, artist.getCurrentTextColor());
        View science = row(list, "Science Hebdo");
        assertEquals(R.drawable.btn_green_list, background(science));
        // A blank name rebound to the row of "Science Hebdo" leaves its letter tile empty.
        assertEquals("S", ((TextView) science.findViewById(R.id.txt_logo)).getText().toString());
        Podcast blank = new Podcast();
        blank.name = " ";
        int position = list.getChildAdapterPosition(science);
        StationAdapter adapter = (StationAdapter) list.getAdapter();
        // Swaps the item in the adapter's list and rebinds the same holder directly, then restores
        // it below.
        Object sciencePodcast = adapter.getItems().set(position, blank);
        adapter.onBindViewHolder(list.getChildViewHolder(science), position);
        assertEquals("", ((TextView) science.findViewById(R.id.txt_logo)).getText().toString());
        adapter.getItems().set(position, sciencePodcast);
        adapter.notifyItemChanged(position);

        // The white theme changes both the row drawable and the text colour, and it applies to the
        // ad row too.
        main.findViewById(R.id.btn_theme).performClick();
        assertEquals(R.drawable.btn_white_list, background(row(list, "Histoire Courte")));
        TextView name = row(list, "Histoire Courte").findViewById(R.id.txt_name);
        assertEquals(0xFF212121, name.getCurrentTextColor());
        assertEquals("Placeholder ad: no real ads are served.",
                ((TextView) list.getChildAt(3).findViewById(R.id.ad_body)).getText());

        main.findViewById(R.id.btn_mode).performClick();
        assertEquals(R.drawable.btn_white_big, background(row(list, "Jazz Matin")));
        // Two flips of list_mode bring it back to 0, while the single theme flip leaves
        // white_theme at 1.
        assertEquals(0, AppUtils.getIntPref(app, "list_mode"));
        assertEquals(1, AppUtils.getIntPref(app, "white_theme"));
    }

    @Test
    public void podcastClickOpensItsEpisodesAndBackReturnsToTheList() throws Exception {
        MainActivity main = AppHost.launch().get();
        RecyclerView list = recycler(main);
        row(list, "Histoire Courte").performClick();
        // Waits for the episode rows, since the episode list loads in the background.
        row(list, "Episode 1");
        assertTrue(MainActivity.isPlayerMode());
        // Two episodes and no ad row, since the ad is placed only in the podcast list.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(101, AppUtils.getLongPref(app, "podcast_id"));
        assertEquals("Histoire Courte", AppUtils.getStringPref(app, "podcast_name"));

        main.onBackPressed();
        assertFalse(MainActivity.isPlayerMode());
        // Four podcasts plus the ad row again.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void episodeClickPlaysItWithANotificationWhoseCloseStopsPlayback() throws Exception {
        ActivityController<MainActivity> main = AppHost.launch();
        RecyclerView list = play(main.get(), "Science Hebdo", "Episode 2");
        assertEquals("Episode 2", AppUtils.getStringPref(app, "station_name"));
        assertEquals("http://127.0.0.1:8765/audio/102-2.mp3", AppUtils.getStringPref(app, "station_url"));
        // The played episode is highlighted; the other episode keeps the normal grid drawable.
        assertEquals(R.drawable.btn_green, background(row(list, "Episode 2")));
        assertEquals(R.drawable.btn_black_big, background(row(list, "Episode 1")));

        NotificationService service = runNotificationService("startforeground");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's remote views so their text and buttons can be used like
        // ordinary views.
        View view = notification.contentView.apply(app, null);
        assertEquals("Science Hebdo", ((TextView) view.findViewById(R.id.txt_title_noti)).getText());
        assertEquals("Episode 2", ((TextView) view.findViewById(R.id.txt_name_noti)).getText());

        // Close: a pause while the screen is resumed, a release otherwise.
        view.findViewById(R.id.btn_close_noti).performClick();
        runNotificationService("stopforeground");
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        // Pausing the activity clears the resumed flag, so the next close releases the player and
        // the field reads null.
        main.pause();
        view.findViewById(R.id.btn_close_noti).performClick();
        runNotificationService("stopforeground");
        assertNull(playerState());
    }

    @Test
    public void sleepTimerCountsDownThenStopsPlayback() throws Exception {
        MainActivity main = AppHost.launch().get();
        play(main, "Jazz Matin", "Episode 1");
        // Drops the notification service start made by playing, so the next started service is the
        // countdown.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.btn_sleep).performClick();
        // Item 0 of the sleep_minutes array, which is 5 minutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(MainActivity.isSleepTimerOn());

        Intent countdown = shadowOf(app).getNextStartedService();
        assertEquals(5, countdown.getIntExtra("countdown_minutes", 0));
        Robolectric.buildService(CountDownService.class, countdown).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView timer = main.findViewById(R.id.txt_timer);
        // 05:00 means the first tick reported at least 300 whole seconds left.
        assertEquals("05:00", timer.getText().toString());
        // Advancing the clock five minutes lets the countdown finish. Its end clears the text and
        // the flag and asks the notification service to stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("", timer.getText().toString());
        assertFalse(MainActivity.isSleepTimerOn());
        runNotificationService("stopforeground");
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
    }

    @Test
    public void longClickAddsAFavouriteOnceAndFavouritesShowsOnlyThem() throws Exception {
        MainActivity main = AppHost.launch().get();
        RecyclerView list = recycler(main);
        row(list, "Cuisine du Soir").performClick();
        // A long click in player mode stores Episode 2's URL as a favourite.
        row(list, "Episode 2").performLongClick();
        assertEquals(app.getString(R.string.favourite_added), ShadowToast.getTextOfLatestToast());
        // A second long click finds the URL already stored and adds nothing.
        row(list, "Episode 2").performLongClick();
        assertEquals(app.getString(R.string.already_favourite), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btn_favourites).performClick();
        // Only the favourited episode remains; pressing again drops the filter and shows both.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, "Episode 2");
        main.findViewById(R.id.btn_favourites).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
