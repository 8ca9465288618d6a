/*
 * Shows the text ErrorMessages gives for a StateEvent's code, with a single OK button. Pressing OK
 * compares the code with RELOGIN_CODES. On a match it posts a ReLoginEvent, then dismisses; any
 * other code just closes. Closing without OK, such as with back, skips the check and posts
 * nothing.
 */
package com.solvetia.ai.iplay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.jni.ErrorMessages;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.model.ReLoginEvent;
import com.solvetia.ai.iplay.model.StateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells why the account check failed. For the codes that ask for a login with other credentials
 * it posts ReLoginEvent before it closes.
 */
public class StateDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Codes for which OK posts a ReLoginEvent. A code not in this array only closes the dialog.
     */
    private static final int[] RELOGIN_CODES = {
            ErrorMessages.ErrorCodes.accountBindOtherDevice, ErrorMessages.ErrorCodes.accountExpired,
            ErrorMessages.ErrorCodes.pwdIncorrect, ErrorMessages.ErrorCodes.autoLoginFail,
            ErrorMessages.ErrorCodes.deviceAccountUnbind, ErrorMessages.ErrorCodes.deviceAccountNoMatch,
            ErrorMessages.ErrorCodes.accountBindOtherDeviceAlt, ErrorMessages.ErrorCodes.accountNotExist,
            ErrorMessages.ErrorCodes.reopenAppToLogin, ErrorMessages.ErrorCodes.loginRepeat};
    private final StateEvent stateEvent;
    private final TextView okButton;

    public StateDialog(Context context, int dialogId, StateEvent stateEvent) {
        super(context, dialogId);
        this.stateEvent = stateEvent;
        setContentView(R.layout.dialog_base);
        ((TextView) findViewById(R.id.dialog_message)).setText(ErrorMessages.getErrorMessage(context, stateEvent.getRetCode()));
        // The shared layout has two buttons; hiding the negative one leaves OK as the only choice.
        findViewById(R.id.dialog_negative).setVisibility(View.GONE);
        okButton = findViewById(R.id.dialog_positive);
        okButton.setOnClickListener(this);
    }

    public void showDialog() {
        show();
        // Focus is requested after show(), so OK starts out focused.
        okButton.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Linear scan of the array. The break stops at the first match, so one press posts at most
        // one event.
        for (int code : RELOGIN_CODES) {
            if (code == stateEvent.getRetCode()) {
                EventBus.getDefault().post(new ReLoginEvent());
                break;
            }
        }
        // Dismiss runs whether or not the code matched.
        dismiss();
    }
}
