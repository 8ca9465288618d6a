/*
 * Three drama lists for one video type, newest, recommended and hottest, as a recommendation
 * answer groups them.
 */
package com.lanvelor.model;

import java.util.List;

public class VodRecmdTypeResp {

    private List<DramaInfo> newest;
    private List<DramaInfo> recommend;
    private List<DramaInfo> hottest;

    public List<DramaInfo> getNewest() {
        return newest;
    }

    public List<DramaInfo> getRecommend() {
        return recommend;
    }

    public List<DramaInfo> getHottest() {
        return hottest;
    }
}
