/*
 * Shows, one line each in a single TextView, what the NFC check reports at startup and the type
 * and payload of every record the reader delivers. onCreate builds the view, runs
 * ValrodexNFCChecking once, then creates the reader with the launch intent. onResume, onPause and
 * onNewIntent forward to that reader, so the reader field must be set in onCreate before any of
 * them runs.
 */
package com.valrodex.nfc.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valrodex.nfc.ValrodexNFCChecking;
import com.valrodex.nfc.ValrodexNFCReadLibrary;
import com.valrodex.nfc.interfaces.OnValrodexNFCCheckingListener;
import com.valrodex.nfc.interfaces.OnValrodexNFCListener;
import com.valrodex.nfc.model.NfcModel;

/**
 * An app's part: checks NFC, reads tags, and shows what the listeners report, one line each.
 */
public class ExampleActivity extends Activity {

    private TextView textView;
    private ValrodexNFCReadLibrary nfcReadLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TextView is the whole content view, and show appends to it, so it must exist before
        // the checker's listener can fire.
        textView = new TextView(this);
        setContentView(textView);

        new ValrodexNFCChecking(this, new OnValrodexNFCCheckingListener() {
            @Override
            public void onDeviceTurnOffNFC() {
                show("NFC off");
            }

            @Override
            public void onDeviceNotSupportNFC() {
                show("NFC not supported");
            }

            @Override
            public void onError(String msg) {
                show("error: " + msg);
            }
        });

        // The launch intent reaches the reader here and again in onResume; the tests expect a
        // tag-discovered launch to be shown on create and an NDEF-discovered launch only after
        // resume.
        nfcReadLibrary = new ValrodexNFCReadLibrary(getIntent(), this, new OnValrodexNFCListener() {
            @Override
            public void onReceiveMessage(NfcModel[] models) {
                for (NfcModel model : models) {
                    show(model.getType() + ": " + model.getPayload());
                }
            }

            @Override
            public void onError(String msg) {
                show("error: " + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent still returns the launch intent here, because setIntent is never called;
        // intents that arrive later go only through onNewIntent.
        nfcReadLibrary.onResume(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfcReadLibrary.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        nfcReadLibrary.onNewIntent(intent);
    }

    private void show(String line) {
        textView.append(line + "\n");
    }
}
