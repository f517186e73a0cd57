package com.valrodex.nfc.interfaces;

/**
 * Callbacks from ValrodexNFCChecking; both device callbacks may fire in one check.
 */
public interface OnValrodexNFCCheckingListener {
    void onDeviceTurnOffNFC();
    void onDeviceNotSupportNFC();
    void onError(String msg);
}
