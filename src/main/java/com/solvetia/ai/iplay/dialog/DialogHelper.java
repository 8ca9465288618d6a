/*
 * Wraps AlertDialog.Builder so callers chain a message and two buttons and then call create().
 * Each setter returns the same DialogBuilder.
 */
package com.solvetia.ai.iplay.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's confirm dialogs: a message with a positive and a negative button.
 */
public class DialogHelper {

    public static class DialogBuilder {

        /**
         * Every setter writes into this one builder. Setting a part twice keeps only the last
         * value.
         */
        private final AlertDialog.Builder builder;

        public DialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public DialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Dialog create() {
            return builder.create();
        }
    }
}
