package com.solvetia.ai.iplay.model;

/**
 * One notice: name holds the package it is for, duration is in milliseconds.
 */
public class AdInfo {

    private String name;
    private int versioncode;
    private String text;
    private int duration;

    public String getName() {
        return name;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getText() {
        return text;
    }

    public int getDuration() {
        return duration;
    }
}
