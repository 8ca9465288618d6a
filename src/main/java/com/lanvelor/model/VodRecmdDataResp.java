package com.lanvelor.model;

/**
 * Recommendations per video type. Also posted as an event once loaded.
 */
public class VodRecmdDataResp {

    private VodRecmdTypeResp movies;
    private VodRecmdTypeResp series;
    private VodRecmdTypeResp animes;

    public VodRecmdTypeResp getMovies() {
        return movies;
    }

    public VodRecmdTypeResp getSeries() {
        return series;
    }

    public VodRecmdTypeResp getAnimes() {
        return animes;
    }
}
