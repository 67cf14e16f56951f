/*
 * Holds one podcast's fields, five of them tagged with JSON keys through JsonField, all with
 * defaults that avoid null, plus helpers that format the artist name for display.
 */
package com.dalravik.supperpodcasts;

import unnamed.JsonField;

public class Podcast {
    @JsonField("podcast_id")
    public Long podcastId = 0L;

    @JsonField("name")
    public String name = "";

    @JsonField("artwork_url")
    public String artworkUrl = "";

    @JsonField("description")
    public String description = "";

    @JsonField("artist_name")
    public String artistName = "";

    public String category = "";
    public int episodeCount = 0;

    public int position;

    public String getArtistName() {
        // A null or blank name, or any spacing or case of n/a such as " N / A", gives "N/A"; any
        // other name comes back trimmed.
        if(artistName==null || artistName.trim().equals("") || artistName.replaceAll("\\s","").toLowerCase().equals("n/a"))
            return "N/A";
        else
            return artistName.trim();
    }

    public String getShortArtistName() {
        String ret;
        // Names longer than 26 characters are cut to the first 25, trimmed and ended with "..", so
        // 30 characters become at most 27; shorter names and null are returned unchanged, without
        // trimming.
        if(artistName!=null &&(artistName.length()>26)) {
            ret = artistName.substring(0, 25).trim() + "..";
        }
        else {
            ret = artistName;
        }
        return ret;
    }
}
