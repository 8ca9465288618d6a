// Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback<T>):
// every method runs on the main thread; convertResponse converts the body text to T.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Before the cache is read or the request is sent. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** The request failed, the status was not 2xx, or the body did not convert. */
    public void onError(Response<T> response) {
    }

    /** The answer from the network. */
    public abstract void onSuccess(Response<T> response);

    /** The answer from the cache. */
    public void onCacheSuccess(Response<T> response) {
    }

    public abstract T convertResponse(String body) throws Exception;
}
