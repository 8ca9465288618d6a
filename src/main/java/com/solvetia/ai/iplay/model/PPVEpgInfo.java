/*
 * Wraps a list of PpvBean, a nested class with no fields.
 */
package com.solvetia.ai.iplay.model;

import java.util.List;

public class PPVEpgInfo {

    private List<PpvBean> ppv;

    public List<PpvBean> getPpv() {
        return ppv;
    }

    public static class PpvBean {
    }
}
