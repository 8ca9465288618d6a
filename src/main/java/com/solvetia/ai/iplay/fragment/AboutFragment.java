/*
 * Fills the about page with the app name, installed version name, device id and MAC. When a user
 * is logged in, it also shows the account name and days left. onCreateView inflates the layout and
 * loads the data at once. setText looks each view up under rootView, so loadData only works after
 * inflation.
 */
package com.solvetia.ai.iplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.model.UserInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.util.DeviceInfo;

/**
 * Page 4 of the home: the app, the device and the account.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so it is not attached to the container here.
        rootView = inflater.inflate(R.layout.fragment_about, null);
        loadData();
        return rootView;
    }

    @Override
    protected void loadData() {
        // Stays empty if the package lookup throws. The version line is still set, with a blank
        // value.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            settings.debug("about: no package info " + e);
        }
        setText(R.id.about_app_name, MyApplication.getInstance().appName);
        setText(R.id.about_version, getString(R.string.about_version, version));
        setText(R.id.about_device_id, getString(R.string.about_device_id, DeviceInfo.getDeviceId()));
        setText(R.id.about_mac, getString(R.string.about_mac, DeviceInfo.getMac()));
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // With no user info, the account and days-left views are left as inflated.
        if (userInfo != null) {
            setText(R.id.about_account, getString(R.string.about_account, userInfo.getUsername()));
            setText(R.id.about_days_left, getString(R.string.about_days_left, userInfo.getVdays()));
        }
    }

    /**
     * Throws if the id is missing from rootView or is not a TextView.
     */
    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text);
    }
}
