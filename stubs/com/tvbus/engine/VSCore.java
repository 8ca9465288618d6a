// Stand-in for the tvbus engine's VSCore (com.tvbus.engine), the second engine that also takes an
// account: it works as the TVCore stand-in on its own thread (the account is kept, not checked).
package com.tvbus.engine;

public class VSCore extends TVCore {
    private static VSCore instance;
    private String username;
    private String password;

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
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
