// Stand-in for the app's JSON callback of the obfuscated OkGo-style HTTP library (b.b.a.f<T>):
// Gson converts the body to the type argument its subclass gives.
package b.b.a;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class f<T> extends com.lzy.okgo.callback.AbsCallback<T> {

    @Override
    public T d(String body) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(body, type);
    }
}
