package com.valrodex.nfc.model;

/**
 * One NDEF record as ValrodexNFCReadLibrary hands it to the listener: its type and payload.
 */
public class NfcModel {

    private String type;
    private String payload;

    public NfcModel(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }
}
