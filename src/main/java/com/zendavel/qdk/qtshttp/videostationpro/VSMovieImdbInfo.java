/*
 * Holds the movie database fields that VideoStation.getMovieImdbInfo reads from a utility.php
 * get_imdb_info reply. Each field is set once in the package-private constructor and never
 * changed.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * What the NAS's movie database knows of a video. The rating is out of 10; the id names its
 * source, e.g. "imdb_tt0000001" or "tmdb_…". Lists (genres, directors, actors) are comma-joined.
 */
public class VSMovieImdbInfo {

    private final String mImdbId;
    /**
     * 0 when the reply's Year is missing or not a whole number.
     */
    private final int mYear;
    private final String mGenre;
    private final String mCreators;
    private final String mActors;
    private final String mOutline;
    /**
     * Kept as the text the reply sent, not parsed, so a value such as "7.5" stays exactly as
     * written.
     */
    private final String mRating;

    VSMovieImdbInfo(String imdbId, int year, String genre, String creators, String actors, String outline, String rating) {
        mImdbId = imdbId;
        mYear = year;
        mGenre = genre;
        mCreators = creators;
        mActors = actors;
        mOutline = outline;
        mRating = rating;
    }

    public String getImdbId() {
        return mImdbId;
    }

    public int getYear() {
        return mYear;
    }

    public String getGenre() {
        return mGenre;
    }

    /**
     * The directors.
     */
    public String getCreators() {
        return mCreators;
    }

    public String getActors() {
        return mActors;
    }

    public String getOutline() {
        return mOutline;
    }

    public String getRating() {
        return mRating;
    }
}
