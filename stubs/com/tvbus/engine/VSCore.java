// Stand-in for the tvbus engine's VSCore (com.tvbus.engine), the second engine that also takes an
// account: it works as the TVCore stand-in on its own thread (the account is not checked).
package com.tvbus.engine;

public class VSCore extends TVCore {
    private static VSCore instance;

    private VSCore() {
        super("VSCore");
    }

    public static synchronized VSCore getInstance() {
        if (instance == null) {
            instance = new VSCore();
        }
        return instance;
    }

    public void setUsername(String username) {
    }

    public void setPassword(String password) {
    }
}
