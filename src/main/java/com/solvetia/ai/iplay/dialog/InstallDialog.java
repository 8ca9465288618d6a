/*
 * Asks the user to confirm installing a finished download. showFor stores the download, resets the
 * answer, fills the message and shows the dialog. Either button records whether install was
 * pressed and then dismisses. The owner's dismiss listener can then read isConfirmed() and
 * getDownloadInfo(). Closing it another way, such as with back, skips onClick, so confirmed stays
 * false.
 */
package com.solvetia.ai.iplay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.util.AppManager;
import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.model.DownloadInfo;

/**
 * Shows the downloaded version and asks whether to install it; the owner reads isConfirmed() on dismiss.
 */
public class InstallDialog extends BaseDialog implements View.OnClickListener {
    private final TextView messageText;
    private final TextView installButton;
    private DownloadInfo downloadInfo;
    private boolean confirmed = false;

    public InstallDialog(Context context, int dialogId) {
        super(context, dialogId);
        setContentView(R.layout.dialog_base);
        messageText = findViewById(R.id.dialog_message);
        installButton = findViewById(R.id.dialog_positive);
        installButton.setText(R.string.install);
        installButton.setOnClickListener(this);
        findViewById(R.id.dialog_negative).setOnClickListener(this);
    }

    public void showFor(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // Reset so a dialog reused for a second download doesn't carry over the previous answer.
        confirmed = false;
        AppInfo appInfo = AppManager.getInstance().getAppInfo(downloadInfo.getPkgName());
        // If no AppInfo is known for the package, the package name fills the message. For example,
        // a known app with versioncode 12 shows "12".
        String version = appInfo == null ? downloadInfo.getPkgName() : String.valueOf(appInfo.getVersioncode());
        messageText.setText(getContext().getString(R.string.install_message, version));
        show();
        // Focus is requested after show(), so install starts out as the focused button.
        installButton.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // The negative button gives false here.
        confirmed = v == installButton;
        dismiss();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
