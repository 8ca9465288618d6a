package com.solvetia.ai.iplay.model;

/**
 * One live category. A non-empty pwd locks it; num is the channel count shown beside it.
 */
public class LiveCateInfo {

    private int cateid;
    private String classify;
    private String pwd;
    private int num;

    public int getCateid() {
        return cateid;
    }

    public String getClassify() {
        return classify;
    }

    public String getPwd() {
        return pwd;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
