// Stand-in for the obfuscated OkGo-style HTTP library's cache mode (b.b.c.d.b_2, OkGo's CacheMode).
// NO_CACHE always requests; IF_NONE_CACHE_REQUEST answers from the memory cache while the cache
// key is younger than the cache time, and requests otherwise.
package b.b.c.d;

public enum b_2 {
    NO_CACHE,
    IF_NONE_CACHE_REQUEST
}
