package com.lanvelor.model;

/**
 * A login or account-state answer: ret_code 0 is success, anything else an ErrorMessages code.
 */
public class UserResp {

    private int ret_code;
    private UserInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public UserInfo getData() {
        return data;
    }
}
