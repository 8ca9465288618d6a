package com.lanvelor.model;

/**
 * The home page recommendation answer. isOpen and isOpenNewest are 1 when that section is shown.
 */
public class VodHpRecmdResp {

    private int ret_code;
    private VodRecmdDataResp data;
    private int isOpen;
    private int isOpenNewest;

    public int getRet_code() {
        return ret_code;
    }

    public VodRecmdDataResp getData() {
        return data;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public int getIsOpenNewest() {
        return isOpenNewest;
    }
}
