/*
 * Gives each screen a shared start and teardown. onCreate stores the contexts, registers with the
 * default EventBus and joins the AppManager stack; onDestroy undoes both and closes a loading
 * dialog still showing. Subclasses must call super.onCreate before using the context fields or
 * receiving events.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvelor.jni.ErrorMessages;
import com.solvetia.ai.iplay.util.AppSettings;

import ev.player.dialog.LoadingDialog;

import net.tsz.afinal.FinalActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's activities: logger, contexts, EventBus registration (an Integer event is an
 * error code and is toasted) and the activity stack.
 */
public abstract class BaseActivity extends FinalActivity {

    protected AppSettings logger = AppSettings.getInstance();
    protected Context context;
    protected Context activityContext;
    protected Context appContext;
    protected String pageTitle = "";
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activityContext = this;
        appContext = getApplicationContext();
        // Once registered, an Integer posted on the default bus reaches each activity registered
        // this way and is shown as a toast.
        EventBus.getDefault().register(this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppManager.getInstance().removeActivity(this);
        // Dismissed here so an open dialog is not left attached to the window being destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * MAIN mode lets background threads post error codes while the toast is still made on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer code) {
        Toast.makeText(this, ErrorMessages.getErrorMessage(this, code), Toast.LENGTH_SHORT).show();
    }
}
