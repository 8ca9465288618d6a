package com.solvetia.ai.iplay.model;

/**
 * Posted when the account-state check keeps failing; retCode is the ErrorMessages code.
 */
public class StateEvent {

    private int type;
    private int retCode;

    public StateEvent(int type, int retCode) {
        this.type = type;
        this.retCode = retCode;
    }

    public int getType() {
        return type;
    }

    public int getRetCode() {
        return retCode;
    }
}
