/*
 * Checks the favourites table and setFavourite on a fresh RadioDatabase.
 */
package com.dalravik.supperpodcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RadioDatabaseTest {

    @Test
    public void favouritesAreKeptOnceEachAndQuotesInUrlsWork() {
        RadioDatabase database = new RadioDatabase(RuntimeEnvironment.getApplication(), false);
        // The apostrophe checks that values containing quotes are stored and matched.
        String url = "http://host/l'heure.mp3";
        assertFalse(database.isFavourite(url));
        database.addFavourite(url);
        // Adding the same URL twice keeps one entry; the list comes back in insertion order, with
        // each URL once.
        database.addFavourite(url);
        database.addFavourite("http://host/other.mp3");
        assertTrue(database.isFavourite(url));
        assertEquals(Arrays.asList(url, "http://host/other.mp3"), database.getFavouriteUrls());

        // setFavourite flags radio rows only.
        assertEquals(0, database.setFavourite(url, 1));
        database.insert("radio", new String[] {"name", "stream_url", "logo_url", "category"},
                new Object[] {"L'heure", url, "", ""});
        // Now the radio row whose stream_url equals the URL gets flagged, and one changed row is
        // reported.
        assertEquals(1, database.setFavourite(url, 1));
    }
}
