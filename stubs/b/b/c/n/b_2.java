// Stand-in for the obfuscated OkGo-style HTTP library's utilities (b.b.c.n.b_2, OkGo's HttpUtils):
// a(Runnable) runs it on the main thread (posted to the main looper).
package b.b.c.n;

import android.os.Handler;
import android.os.Looper;

public class b_2 {
    public static void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
