// Stand-in for the obfuscated OkGo-style HTTP library's GET request (b.b.c.m.b_2<T>, OkGo's GetRequest).
package b.b.c.m;

import okhttp3.Request;

public class b_2<T> extends b.b.c.m.i.e<T, b_2<T>> {

    public b_2(String url) {
        super(url);
    }

    @Override
    protected Request.Builder newRequest() {
        return new Request.Builder().get();
    }
}
