// Stand-in for OkGo's memory cookie store (com.lzy.okgo.cookie.store.MemoryCookieStore): cookies
// per host, for as long as the process lives.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void save(HttpUrl url, List<Cookie> received) {
        List<Cookie> list = cookies.computeIfAbsent(url.host(), k -> new ArrayList<>());
        for (Cookie cookie : received) {
            list.removeIf(old -> old.name().equals(cookie.name()) && old.path().equals(cookie.path())
                    && old.domain().equals(cookie.domain()));
            list.add(cookie);
        }
    }

    public synchronized List<Cookie> load(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> list = cookies.get(url.host());
        if (list != null) {
            long now = System.currentTimeMillis();
            list.removeIf(cookie -> cookie.expiresAt() < now);
            for (Cookie cookie : list) {
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
