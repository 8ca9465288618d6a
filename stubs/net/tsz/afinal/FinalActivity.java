// Stand-in for afinal's net.tsz.afinal.FinalActivity: after setContentView, each @ViewInject field
// declared on the activity's own class gets the view with its id, and a named click method
// (declared on that class, taking a View) is bound to the view's clicks.
package net.tsz.afinal;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public abstract class FinalActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initInjectedView(this);
    }

    private static void initInjectedView(final FinalActivity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = activity.findViewById(inject.id());
            try {
                field.setAccessible(true);
                field.set(activity, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // Only the click method is bound. Afinal's ViewInject also names long-click,
            // item-click, item-long-click and select handlers, which this stub has no counterpart
            // for.
            final String click = inject.click();
            if (view != null && !click.isEmpty()) {
                view.setOnClickListener(v -> invokeClickMethod(activity, click, v));
            }
        }
    }

    private static void invokeClickMethod(Object handler, String name, View v) {
        try {
            Method method = handler.getClass().getDeclaredMethod(name, View.class);
            method.invoke(handler, v);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no click method " + name + "(View)", e);
        }
    }
}
