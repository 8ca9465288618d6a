/*
 * Holds one live channel's fields as a plain data object that is filled through setters and read
 * through getters. The only derived value is the sequence string, which getSeq builds from pbid
 * rather than from the seq field.
 */
package com.solvetia.ai.iplay.model;

import java.util.List;

public class LiveChannelInfo {

    private String alias;
    private int classifyId;
    private  String dname;
    private String epgurl;
    private String hd;
    private String ico;
    private String id;
    /**
     * Starts at 0 unless setIndex changes it. The other int fields also start at Java's default of
     * 0.
     */
    private int index = 0;
    private String note;
    private int pbid;
    private String seq;
    private String type;
    /**
     * Holds the exact list reference given to setUrl, and getUrl returns that same reference. It
     * is null until setUrl is called.
     */
    private List<ChannelUrlItem> url;

    public LiveChannelInfo(){}
    /**
     * Sets only id. Every other reference field stays null, and the int fields stay 0.
     */
    public LiveChannelInfo(String id){
        this.id = id;

    }
    public String getAlias() {
        return alias;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public String getDname() {
        return dname;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public String getHd() {
        return hd;
    }

    public String getIco() {
        return ico;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getNote() {
        return note;
    }

    public int getPbid() {
        return pbid;
    }

    public String getSeq() {
        // Converts pbid to text by string concatenation. A pbid of 42 yields "42", and a pbid that
        // was never set yields "0".
        return  "" + getPbid();
    }

    public String getType() {
        return type;
    }

    public List<ChannelUrlItem> getUrl() {
        return url;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPbid(int pbid) {
        this.pbid = pbid;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(List<ChannelUrlItem> url) {
        this.url = url;
    }


}
