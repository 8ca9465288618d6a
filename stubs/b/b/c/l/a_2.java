// Stand-in for the obfuscated OkGo-style HTTP library's headers (b.b.c.l.a_2, OkGo's HttpHeaders):
// the common headers every request sends.
package b.b.c.l;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    public final Map<String, String> headersMap = new LinkedHashMap<>();

    public void a(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }
}
