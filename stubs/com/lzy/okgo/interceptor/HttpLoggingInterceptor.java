// Stand-in for OkGo's logging interceptor (com.lzy.okgo.interceptor.HttpLoggingInterceptor) with
// its print level enum Level. The caller builds and configures it but never adds it to the client,
// so its settings have no effect.
package com.lzy.okgo.interceptor;

public class HttpLoggingInterceptor {
    public enum Level {
        BODY
    }

    public HttpLoggingInterceptor(String tag) {
    }

    public void setPrintLevel(Level level) {
    }

    public void setColorLevel(java.util.logging.Level level) {
    }
}
