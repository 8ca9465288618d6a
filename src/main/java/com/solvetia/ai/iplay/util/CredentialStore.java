package com.solvetia.ai.iplay.util;

/**
 * The streaming engine's account: the device identifies itself by its id.
 */
public class CredentialStore {

    public static String getCredential() {
        return DeviceInfo.getDeviceId();
    }
}
