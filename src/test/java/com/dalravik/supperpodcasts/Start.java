package com.dalravik.supperpodcasts;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aworld.podcast.france.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storage.StorageServer;

/**
 * Starts the app as a phone would, with Robolectric as its host: mvn -B test -Dtest=Start.
 * Serves stubs/storage/ on 127.0.0.1, points server_url at it, launches WelcomeActivity, lets it
 * open MainActivity and prints each row that MainActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StorageServer server = new StorageServer();
        try {
            AppHost.setUp(server.url());
            RecyclerView list = AppHost.recycler(AppHost.launch().get());
            // getChildCount counts only the rows RecyclerView has laid out, so rows beyond the
            // screen are not printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView name = row.findViewById(R.id.txt_name);
                TextView artist = row.findViewById(R.id.txt_category);
                TextView headline = row.findViewById(R.id.ad_headline);
                // A row with no txt_name is taken as an ad row and printed by its headline.
                System.out.println(name != null ? name.getText() + (artist != null ? " - " + artist.getText() : "")
                        : "[ad] " + headline.getText());
            }
        } finally {
            // Stopped in finally so port 8765 is released even when the launch throws.
            server.stop();
        }
    }
}
