package com.solvetia.ai.iplay.model;

/**
 * A problem the user reports from the live player; id is the problem's code.
 */
public class FeedbackInfo {

    private int id;

    public FeedbackInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
