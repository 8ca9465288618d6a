package com.lanvelor.model;

/**
 * A drama's rating, as an event. dramaid stays null when the answer names no drama.
 */
public class DramaRating {

    private Integer dramaid;
    private String ratingval;

    public Integer getDramaid() {
        return dramaid;
    }

    public String getRatingval() {
        return ratingval;
    }
}
