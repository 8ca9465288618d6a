// Stand-in for OkGo's cache mode (com.lzy.okgo.cache.CacheMode).
// NO_CACHE always requests; IF_NONE_CACHE_REQUEST answers from the memory cache while the cache
// key is younger than the cache time, and requests otherwise.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    IF_NONE_CACHE_REQUEST
}
