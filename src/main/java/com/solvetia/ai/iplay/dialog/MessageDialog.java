/*
 * Uses one padded TextView as the whole content. setMessage can change its text before or after
 * the dialog is shown.
 */
package com.solvetia.ai.iplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A dialog that shows one message.
 */
public class MessageDialog extends Dialog {

    private final TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        messageView = new TextView(context);
        // Converts 24 dp to pixels. For example, density 2.0 gives 48 px on every side.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(pad, pad, pad, pad);
        setContentView(messageView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
