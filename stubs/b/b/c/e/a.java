// Stand-in for the obfuscated OkGo-style HTTP library's callback base (OkGo's AbsCallback<T>):
// every method runs on the main thread; d converts the body text to T.
package b.b.c.e;

public abstract class a<T> {

    /** onStart, before the cache is read or the request is sent. */
    public void a(b.b.c.m.i.e<T, ? extends b.b.c.m.i.e> request) {
    }

    /** onError: the request failed, the status was not 2xx, or the body did not convert. */
    public void a(b.b.c.l.f<T> response) {
    }

    /** onSuccess: the answer from the network. */
    public abstract void b(b.b.c.l.f<T> response);

    /** onCacheSuccess: the answer from the cache. */
    public void c(b.b.c.l.f<T> response) {
    }

    public abstract T d(String body) throws Exception;
}
