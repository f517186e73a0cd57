package com.valrodex.nfc.interfaces;

import com.valrodex.nfc.model.NfcModel;

/**
 * onReceiveMessage gets one entry per NDEF message; entries may be null.
 */
public interface OnValrodexNFCListener {
    void onReceiveMessage(NfcModel[] models);
    void onError(String msg);
}
