/*
 * Plain JUnit checks of the artist-name display rules, minute-and-second formatting, and the rule
 * that fetchUrl returns null on failure. The fetch case runs a local StorageServer.
 */
package com.dalravik.supperpodcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import storage.StorageServer;

public class RulesTest {

    @Test
    public void artistNamesShowNAForBlankAndShortenLongOnes() {
        Podcast podcast = new Podcast();
        podcast.artistName = "   ";
        assertEquals("N/A", podcast.getArtistName());
        // A value reading n / A, with spaces and either case, counts as missing.
        podcast.artistName = " n / A ";
        assertEquals("N/A", podcast.getArtistName());
        podcast.artistName = " Radio Exemple ";
        assertEquals("Radio Exemple", podcast.getArtistName());
        // The short form leaves short names untouched, surrounding spaces included, while the long
        // one below is cut and ends in two dots.
        assertEquals(" Radio Exemple ", podcast.getShortArtistName());
        podcast.artistName = "Les Voix du Grand Matin   et du Soir";
        assertEquals("Les Voix du Grand Matin..", podcast.getShortArtistName());
        podcast.artistName = null;
        assertEquals("N/A", podcast.getArtistName());
        assertNull(podcast.getShortArtistName());
    }

    @Test
    public void formatTimeGivesMinutesAndSeconds() {
        assertEquals("00:00", TimeFormatter.formatTime(0));
        assertEquals("02:05", TimeFormatter.formatTime(125));
        // 6000 seconds is 100 minutes: the minutes are not capped at two digits.
        assertEquals("100:00", TimeFormatter.formatTime(6000));
    }

    @Test
    public void fetchUrlGivesTheBodyOrNullOnAnyFailure() throws Exception {
        StorageServer server = new StorageServer();
        try {
            assertEquals("{\"interstitial_count\": 5}\n", AppUtils.fetchUrl(server.url() + "config/config.txt"));
            assertNull(AppUtils.fetchUrl(server.url() + "config/missing.txt"));
            assertNull(AppUtils.fetchUrl("not a url"));
        } finally {
            server.stop();
        }
        // Once the server has stopped, the same URL fails too, and the result is null rather than
        // an exception.
        assertNull(AppUtils.fetchUrl(server.url() + "config/config.txt"));
    }
}
