/*
 * One VOD category: the id its dramas are fetched and cached by, and its shown name.
 */
package com.lanvelor.model;

public class VodCateInfo {

    private int cateid;
    private String catename;

    public int getCateid() {
        return cateid;
    }

    public String getCatename() {
        return catename;
    }
}
