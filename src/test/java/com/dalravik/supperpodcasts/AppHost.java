package com.dalravik.supperpodcasts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out, and the launch of the app from WelcomeActivity as a
 * phone does it; shared by Start and the tests.
 */
class AppHost {

    static void setUp(String serverUrl) {
        // Registers the Picasso provider under the app's authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "aworld.podcast.france.com.squareup.picasso");
        // Every source reports a 3600000 ms (one hour) duration and no preparation delay, so
        // prepareAsync completes when the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Set before any activity starts, so the first fetch already uses this server.
        AppUtils.setStringPref(RuntimeEnvironment.getApplication(), "server_url", serverUrl);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make ten seconds. Each round idles the main looper so posted
        // results, such as a finished AsyncTask, get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Launches WelcomeActivity and starts the MainActivity that it opens as it finishes. */
    static ActivityController<MainActivity> openMain() throws InterruptedException {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        waitFor(welcome::isFinishing);
        // MainActivity gets the intent WelcomeActivity started, extras included.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** openMain(), then waits until MainActivity shows its list. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> main = openMain();
        // More than four rows means the loaded list is on screen, not an empty or partial one.
        waitFor(() -> recycler(main.get()).getChildCount() > 4);
        return main;
    }

    static androidx.recyclerview.widget.RecyclerView recycler(MainActivity activity) {
        return activity.findViewById(aworld.podcast.france.R.id.list);
    }
}
