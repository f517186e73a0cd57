package com.valrodex.nfc.interfaces;

import com.valrodex.nfc.model.NfcModel;

/**
 * onReceiveMessage gets one entry per NDEF record, in the order of the messages and their records.
 */
public interface OnValrodexNFCListener {
    void onReceiveMessage(NfcModel[] models);
    void onError(String msg);
}
