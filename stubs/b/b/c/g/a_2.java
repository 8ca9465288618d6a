// Stand-in for the obfuscated OkGo-style HTTP library's cookie jar (b.b.c.g.a_2, OkGo's
// CookieJarImpl): an okhttp3.CookieJar over a cookie store.
package b.b.c.g;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class a_2 implements CookieJar {
    private final b.b.c.g.c.c_2 cookieStore;

    public a_2(b.b.c.g.c.c_2 cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.save(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.load(url);
    }
}
