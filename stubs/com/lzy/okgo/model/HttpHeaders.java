// Stand-in for OkGo's headers (com.lzy.okgo.model.HttpHeaders): the common headers every request
// sends.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {
    public final Map<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }
}
