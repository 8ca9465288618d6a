// Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback<T>):
// every method runs on the main thread; d converts the body text to T.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** onStart, before the cache is read or the request is sent. */
    public void a(Request<T, ? extends Request> request) {
    }

    /** onError: the request failed, the status was not 2xx, or the body did not convert. */
    public void a(Response<T> response) {
    }

    /** onSuccess: the answer from the network. */
    public abstract void b(Response<T> response);

    /** onCacheSuccess: the answer from the cache. */
    public void c(Response<T> response) {
    }

    public abstract T d(String body) throws Exception;
}
