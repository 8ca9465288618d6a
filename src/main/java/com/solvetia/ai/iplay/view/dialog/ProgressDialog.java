package com.solvetia.ai.iplay.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Progress dialog of the catch-up tab.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
