/*
 * One programme guide entry. It is Serializable, so it can travel in an Intent or Bundle extra.
 */
package com.solvetia.ai.iplay.model;

import java.io.Serializable;

/**
 * One programme. time is "start -- end", e.g. "20:00:00 -- 21:30:00".
 */
public class EpgItem implements Serializable {

    private String time;
    private String title;
    private String desc;

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
