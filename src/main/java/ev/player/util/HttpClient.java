/*
 * Wraps FinalHttp's form POST, passing the answer text, or the failure message and error number,
 * on to a ResultCallback. Each post makes a new FinalHttp.
 */
package ev.player.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Posts a form through FinalHttp and hands the answer to a ResultCallback.
 */
public class HttpClient {

    public interface ResultCallback {
        void onSuccess(String result);

        void onFailure(String error, int statusCode);
    }

    public void post(String url, AjaxParams params, final ResultCallback callback) {
        new FinalHttp().post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The order differs from FinalHttp's: the message comes first, and the error
                // number arrives as statusCode.
                callback.onFailure(strMsg, errorNo);
            }
        });
    }
}
