/*
 * Checks whether NFC can be used. The constructor keeps the context and listener and runs the
 * check at once. The check reads the permissions the app requests and goes on only when both
 * ValrodexConstants permissions are among them. It then calls onDeviceTurnOffNFC if an adapter
 * exists but is disabled, and onDeviceNotSupportNFC if FEATURE_NFC is not a system feature.
 * Exceptions are reported through onError.
 */
package com.valrodex.nfc;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.valrodex.nfc.interfaces.OnValrodexNFCCheckingListener;

import java.util.ArrayList;

/**
 * ---------------------------------------------
 * NFC 사용 가능 여부를 체크한다.
 * ---------------------------------------------
 *  - 개발자가 필요한 퍼미션을 선언했는지 확인한다.
 *  - NFC가 켜져있는지 확인한다.
 *  - 단말기가 NFC를 지원하는지 확인한다.
 */
public class ValrodexNFCChecking {

    final String TAG = "ValrodexNFCChecking";
    private Context context;
    private OnValrodexNFCCheckingListener listener;


    /**
     * The check runs inside the constructor, so callbacks can fire before it returns;
     * checkNFCAvailable may be called again later.
     */
    public ValrodexNFCChecking(Context context, OnValrodexNFCCheckingListener listener) {
        this.context = context;
        this.listener = listener;
        checkNFCAvailable();

    }

    // NFC 사용 가능한지 체크한다.
    public void checkNFCAvailable() {
        try {
            String packageName = context.getPackageName();

            if (packageName.equals(null) || context.equals(null)) {
                return;
            }

            // If either permission is missing, no listener callback fires; the only trace is a
            // debug log.
            if (isContainNFCPermission(packageName, context)) {

                // NFC를 지원하긴 하는데 꺼져있는 단말기
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
                // A null adapter skips this branch, and the feature check below runs either way,
                // so one pass can fire both device callbacks.
                if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                    Log.d(TAG, "NFC\uac00 \uaebc\uc838\uc788\ub2e4.");
                    if (listener != null) {
                        listener.onDeviceTurnOffNFC();
                    }
                }
                // NFC 가 있는지 체크한다.
                if (!isFeatureAvailable(context, PackageManager.FEATURE_NFC))  {
                    Log.d(TAG, "NFC\uac00 \uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \ub2e8\ub9d0\uae30 \uc778\uac83 \uac19\ub2e4.");
                    if (listener != null) {
                        listener.onDeviceNotSupportNFC();
                    }
                }

            } else {
                Log.d(TAG, "\uac1c\ubc1c\uc790\ub294 \ud37c\ubbf8\uc158\uc744 \uc78a\uc5b4\ubc84\ub9b0\uac83 \uac19\ub2e4.");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws this when the package name is unknown; its message is appended
            // to the onError text.
            Log.d(TAG, "\ud074\ub808\uc2a4 \ud328\ud0a4\uc9c0 \uccb4\ud0b9 \uc5d0\ub7ec : " + e.getMessage());
            if (listener != null) {
                listener.onError("\ud074\ub808\uc2a4 \ud328\ud0a4\uc9c0 \uccb4\ud0b9 \uc5d0\ub7ec  : " + e.getMessage());
            }
        } catch (Exception e) {
            // If the app requests no permissions, requestedPermissions is null, and the loop's
            // NullPointerException is reported here.
            Log.d(TAG, "\uc54c \uc218 \uc5c6\ub294 \uc624\ub958 : " + e.getMessage());
            if (listener != null) {
                listener.onError("\uc54c \uc218 \uc5c6\ub294 \uc624\ub958 : " + e.getMessage());
            }
        }
    }

    // 개발자가 필요한 퍼미션을 선언했는지 확인한다.
    private boolean isContainNFCPermission(
          String packageName, Context context) throws PackageManager.NameNotFoundException {

        PackageManager pm = context.getPackageManager();
        // GET_PERMISSIONS is what fills requestedPermissions; without it the array is null.
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

        String[] requestedPermissions = packageInfo.requestedPermissions;

        // Both permissions must be present, in any order; a list holding only NFC returns false at
        // the second check.
        ArrayList<String> requestedPermissionsList = new ArrayList<String>();
        for (String p: requestedPermissions) {
            requestedPermissionsList.add(p);
        }

        if (!requestedPermissionsList.contains(ValrodexConstants.NFC_PERMISSION)) {
            return false;
        }
        if (!requestedPermissionsList.contains(ValrodexConstants.BIND_NFC_SERVICE_PERMISSION)) {
            return false;
        }
        return true;
    }

    // 해당 단말기에서 주어진 기능을 사용할 수 있는지 확인한다.
    private boolean isFeatureAvailable (Context context, String featureName)  {

        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] fs = packageManager.getSystemAvailableFeatures();
        for (FeatureInfo f : fs) {
            // Some feature entries have a null name, so the name is checked before the comparison.
            if (f.name != null && f.name.equals(featureName)) {
                return true;
            }
        }
        return false;
    }
}
