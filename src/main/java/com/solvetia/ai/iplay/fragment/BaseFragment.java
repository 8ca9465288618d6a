/*
 * Base for the tab fragments. setUserVisibleHint records visibility: when the fragment becomes
 * visible and rootView exists, it calls the subclass's loadData and then onShow, and when it
 * becomes hidden it calls onHidden instead. Subclasses set rootView and title in onCreateView and
 * override the scroll hooks.
 */
package com.solvetia.ai.iplay.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.solvetia.ai.iplay.util.AppSettings;
import com.solvetia.ai.iplay.model.DownloadInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    protected boolean visible;

    protected AppSettings settings = AppSettings.getInstance();

    protected String title = "";

    protected View rootView;

    protected abstract void loadData();

    protected void onHidden() {

    }

    protected void onShow() {
    }

    /**
     * rootView is null until a subclass's onCreateView runs, so an early visible hint loads
     * nothing; each subclass calls loadData itself from onCreateView to cover that case.
     */
    protected void loadIfVisible() {
        if (visible && rootView != null) {
            loadData();
            onShow();
        }
    }

    public String getTitle() {
        return "";
    }

    public void scrollToEnd() {

    }

    public void scrollToStart() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

   	@Subscribe(threadMode = ThreadMode.MAIN)
   	public void onEventMainThread(DownloadInfo event) {
   	}

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * @param isVisibleToUser true 表示当前可见，false表示当前不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {// 相当于Fragment的onResume
            visible = true;
            loadIfVisible();
        } else {// 相当于Fragment的onPause
            visible = false;
            onHidden();
        }
    }
}
