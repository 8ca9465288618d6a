package com.solvetia.ai.iplay.model;

/**
 * A login typed by the user.
 */
public class UserEvent {

    public String name;
    public String passwd;

    public UserEvent(String name, String passwd) {
        this.name = name;
        this.passwd = passwd;
    }
}
