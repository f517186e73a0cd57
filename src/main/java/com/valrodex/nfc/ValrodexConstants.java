package com.valrodex.nfc;

import android.Manifest;

/**
 * Permission names that must both be requested for ValrodexNFCChecking to proceed.
 */
public class ValrodexConstants {

    public static String NFC_PERMISSION = Manifest.permission.NFC;
    public static String BIND_NFC_SERVICE_PERMISSION = Manifest.permission.BIND_NFC_SERVICE;

}
