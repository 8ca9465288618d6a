/*
 * Drama-list answer: a ret_code, which CategoryActivity treats as success only when 0, and its
 * data.
 */
package com.lanvelor.model;

public class DramaResp {

    private int ret_code;
    private DramaListResp data;

    public int getRet_code() {
        return ret_code;
    }

    public DramaListResp getData() {
        return data;
    }
}
