package com.solvetia.ai.iplay.model;

/**
 * The VOD filter choice; 0 means no filter.
 */
public class FilterEvent {

    public int cateid;
    public int regionid;
    public int rdateid;
    public int pageNo;
}
