// Stand-in for the obfuscated OkGo-style HTTP library's logging interceptor (b.b.c.k.a_2, OkGo's
// HttpLoggingInterceptor) with its print level enum a_3. The caller builds and configures it but
// never adds it to the client, so its settings have no effect.
package b.b.c.k;

import java.util.logging.Level;

public class a_2 {
    public enum a_3 {
        BODY
    }

    public a_2(String tag) {
    }

    public void a(a_3 level) {
    }

    public void a(Level level) {
    }
}
