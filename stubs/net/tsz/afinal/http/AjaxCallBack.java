// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack<T>: the callback FinalHttp calls on the
// main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status of a non-2xx answer, or -1 when no answer came.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
