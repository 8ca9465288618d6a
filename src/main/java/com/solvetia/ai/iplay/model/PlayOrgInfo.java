package com.solvetia.ai.iplay.model;

/**
 * Where VOD files play from: through ForceTV, or straight from the org base URL.
 */
public class PlayOrgInfo {

    private boolean isForceTv;
    private String org;

    public boolean getIsForceTv() {
        return isForceTv;
    }

    public String getOrg() {
        return org;
    }
}
