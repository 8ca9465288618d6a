package com.solvetia.ai.iplay.model;

/**
 * Posted when the account-state check keeps failing; retCode is the ErrorMessages code.
 */
public class StateEvent {

    private int retCode;

    public StateEvent(int type, int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }
}
