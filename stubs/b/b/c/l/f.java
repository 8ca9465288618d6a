// Stand-in for the obfuscated OkGo-style HTTP library's response (b.b.c.l.f<T>, OkGo's Response<T>):
// the converted body, or the error text of a failed request.
package b.b.c.l;

public class f<T> {
    private final T body;
    private final String message;

    public f(T body, String message) {
        this.body = body;
        this.message = message;
    }

    /** The converted body; null when the request failed. */
    public T a() {
        return body;
    }

    /** The error text of a failed request, or the HTTP status text. */
    public String i() {
        return message;
    }
}
