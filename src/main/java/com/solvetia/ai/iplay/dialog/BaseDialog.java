package com.solvetia.ai.iplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog that carries the id its owner uses to tell dialogs apart when they are dismissed.
 */
public class BaseDialog extends Dialog {
    private final int dialogId;

    public BaseDialog(Context context, int dialogId) {
        super(context);
        this.dialogId = dialogId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public int getDialogId() {
        return dialogId;
    }
}
