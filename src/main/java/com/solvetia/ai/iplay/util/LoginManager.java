/*
 * Single shared instance reached through getInstance; its init accepts a context and has an empty
 * body.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void init(Context context) {
    }
}
