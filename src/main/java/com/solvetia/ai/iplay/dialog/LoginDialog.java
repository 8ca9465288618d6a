/*
 * Collects an account name and password. OK closes the dialog and posts a UserEvent with both
 * values on the default EventBus.
 */
package com.solvetia.ai.iplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.model.UserEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for an account and password when the device has none bound; OK posts UserEvent.
 */
public class LoginDialog extends Dialog {

    public LoginDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_login);
        final EditText name = findViewById(R.id.login_name);
        final EditText passwd = findViewById(R.id.login_passwd);
        findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the post. The name is trimmed, but the password is sent
                // exactly as typed, spaces included.
                dismiss();
                EventBus.getDefault().post(new UserEvent(name.getText().toString().trim(),
                        passwd.getText().toString()));
            }
        });
    }
}
