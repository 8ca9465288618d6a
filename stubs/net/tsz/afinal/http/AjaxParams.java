// Stand-in for afinal's net.tsz.afinal.http.AjaxParams: the form fields of a FinalHttp post.
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

public class AjaxParams {
    private final Map<String, String> urlParams = new LinkedHashMap<>();

    /**
     * Strings only: afinal's AjaxParams also accepts files and input streams.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public FormBody getEntity() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
