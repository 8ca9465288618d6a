/*
 * Pairs an account id with its list of AdInfo notices; read-only.
 */
package com.solvetia.ai.iplay.model;

import java.util.List;

public class FirstPageAdInfo {

    private int accountId;
    private List<AdInfo> list;

    public int getAccountId() {
        return accountId;
    }

    public List<AdInfo> getList() {
        return list;
    }
}
