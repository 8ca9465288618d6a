/*
 * Holds one viewing-history record, with a plain getter and setter for each field. Nothing is
 * checked or converted: seek, date and the ids are stored and returned exactly as set.
 */
package com.solvetia.ai.iplay.model;

/**
 * One watched video: where it stopped (seek, in seconds) and when (date, "yyyy-MM-dd HH:mm").
 */
public class DramaHistory {

    private int id;
    private String dramaname;
    private int dramaid;
    private int videotype;
    private String image;
    private int season;
    private int num;
    private int cateid;
    private String date;
    /**
     * Read back as set; no range is enforced.
     */
    private int seek;

    public int getId() {
        return id;
    }

    public String getDramaname() {
        return dramaname;
    }

    public int getDramaid() {
        return dramaid;
    }

    public int getVideotype() {
        return videotype;
    }

    public String getImage() {
        return image;
    }

    public int getSeason() {
        return season;
    }

    public int getNum() {
        return num;
    }

    public int getCateid() {
        return cateid;
    }

    public String getDate() {
        return date;
    }

    public int getSeek() {
        return seek;
    }

    /**
     * Every setter overwrites its field without any check. A negative seek or a date in another
     * format is kept as given.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setDramaname(String dramaname) {
        this.dramaname = dramaname;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }
}
