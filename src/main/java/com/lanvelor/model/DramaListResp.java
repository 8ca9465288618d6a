/*
 * Holds the list of dramas inside a drama-list answer's data part.
 */
package com.lanvelor.model;

import java.util.List;

public class DramaListResp {

    private List<DramaInfo> drama_list;

    public List<DramaInfo> getDrama_list() {
        return drama_list;
    }
}
