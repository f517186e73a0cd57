/*
 * Drives ExampleActivity under Robolectric and checks the text of its single TextView, which shows
 * the library's checks, reading and foreground dispatch; the last test checks the hex formatting
 * directly. Each test sets up the shadow package manager and NFC adapter first, because the check
 * and the reader both run in onCreate. Helpers build text-record messages and tag intents that
 * carry them in EXTRA_NDEF_MESSAGES, and read the screen text back.
 */
package com.valrodex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodex.nfc.example.ExampleActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;

/** The jobs of ../shared/JOBS.md, through the example app as it uses the library. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());

    /**
     * createTextRecord makes a well-known text record, which is why the lines shown for it start
     * with "T: ".
     */
    private static NdefMessage text(String text) {
        return new NdefMessage(NdefRecord.createTextRecord("en", text));
    }

    private static Intent tagIntent(String action, NdefMessage... messages) {
        return new Intent(action).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, messages);
    }

    private static String screen(ActivityController<ExampleActivity> controller) {
        // setContentView made the TextView the only child of the content root.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private void systemFeature(String name) {
        FeatureInfo feature = new FeatureInfo();
        feature.name = name;
        packageManager.addSystemAvailableFeature(feature);
    }

    /** NFC hardware present and its adapter in the given state. */
    private ShadowNfcAdapter nfc(boolean enabled) {
        // The NFC feature is both listed as available and flagged true, so feature queries agree
        // and NfcAdapter.getDefaultAdapter gives an adapter whose shadow can be switched on or
        // off.
        systemFeature(PackageManager.FEATURE_NFC);
        packageManager.setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(context));
        adapter.setEnabled(enabled);
        return adapter;
    }

    private static ActivityController<ExampleActivity> start() {
        // setup runs create, start and resume, so the reader also gets the launch intent through
        // onResume.
        return Robolectric.buildActivity(ExampleActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /** The example's start: a text tag reaches the running activity and is shown. */
    @Test
    public void startsAndShowsTag() {
        ActivityController<ExampleActivity> controller = start();
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, text("hello")));
        // Only the end is checked, so any lines written at startup do not matter.
        assertTrue(screen(controller).endsWith("T: hello\n"));
    }

    @Test
    public void checkReportsNotSupported() {
        // Only a camera feature is listed, so NFC is absent and the check reports that it is not
        // supported.
        systemFeature("android.hardware.camera");
        assertEquals("NFC not supported\n", screen(start()));
    }

    @Test
    public void checkReportsOffThenNothing() {
        ShadowNfcAdapter adapter = nfc(false);
        assertEquals("NFC off\n", screen(start()));
        // The second activity sees the adapter enabled and prints nothing, so the check reports
        // only the off state.
        adapter.setEnabled(true);
        assertEquals("", screen(start()));
    }

    @Test
    public void checkNeedsBothPermissionsAndReportsFailures() {
        nfc(false);
        String packageName = context.getPackageName();
        // With the adapter off and only NFC_PERMISSION requested, nothing is shown. With no
        // requested permissions, the check reports an error line instead.
        packageManager.getInternalMutablePackageInfo(packageName).requestedPermissions =
                new String[] {ValrodexConstants.NFC_PERMISSION};
        assertEquals("", screen(start()));
        packageManager.getInternalMutablePackageInfo(packageName).requestedPermissions = null;
        assertTrue(screen(start()).startsWith("error: "));
    }

    @Test
    public void readsOneLinePerRecordInOrder() {
        nfc(true);
        ActivityController<ExampleActivity> controller = start();
        byte[] utf16 = {(byte) 0x82, 0x41};
        byte[] utf16Text = {(byte) 0x82, 'd', 'e', 0, 'z', 0, 'w', 0, 'e', 0, 'i'};
        // Two messages arrive: one with a text record, and one with a MIME record followed by a
        // raw well-known text record. With a mock tag attached, all three records must appear as
        // lines in record order.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, text("one"),
                new NdefMessage(NdefRecord.createMime("ab", utf16),
                        new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, utf16Text)))
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        // The expected MIME line decodes the same bytes as UTF-16 through String, so the test
        // itself does not spell out those characters.
        String lines = "T: one\n" + "ab: " + new String(utf16, StandardCharsets.UTF_16) + "\n" + "T: zwei\n";
        assertEquals(lines, screen(controller));
        // An intent without NDEF extras must leave the screen unchanged.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
        assertEquals(lines, screen(controller));
    }

    @Test
    public void readsLaunchTagOnCreateAndLaunchNdefOnResume() {
        nfc(true);
        // create runs only onCreate. A tag-discovered launch is shown there, while an
        // NDEF-discovered launch appears only after start and resume. A launch with no intent
        // extras shows nothing.
        ActivityController<ExampleActivity> tag = Robolectric.buildActivity(ExampleActivity.class,
                tagIntent(NfcAdapter.ACTION_TAG_DISCOVERED, text("tag"))).create();
        assertEquals("T: tag\n", screen(tag));
        ActivityController<ExampleActivity> ndef = Robolectric.buildActivity(ExampleActivity.class,
                tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, text("ndef"))).create();
        assertEquals("", screen(ndef));
        ndef.start().resume();
        assertEquals("T: ndef\n", screen(ndef));
        assertEquals("", screen(Robolectric.buildActivity(ExampleActivity.class).setup()));
    }

    @Test
    public void foregroundDispatchWhileResumed() {
        ShadowNfcAdapter adapter = nfc(true);
        ActivityController<ExampleActivity> controller = start();
        // While the activity is resumed, foreground dispatch is enabled for it, with text/plain in
        // the first filter and NfcF as the first tech list; pausing the activity disables it.
        assertSame(controller.get(), adapter.getEnabledActivity());
        assertTrue(adapter.getFilters()[0].hasDataType("text/plain"));
        assertEquals(NfcF.class.getName(), adapter.getTechLists()[0][0]);
        controller.pause();
        assertSame(controller.get(), adapter.getDisabledActivity());
    }

    @Test
    public void toHexStringIsUpperCaseTwoCharactersAByte() {
        // Each byte becomes two upper-case hex digits with zero padding: 0x0A gives 0A, 0xFF gives
        // FF and 0x00 gives 00.
        assertEquals("0AFF00", ValrodexNFCReadLibrary.toHexString(new byte[] {0x0A, (byte) 0xFF, 0x00}));
    }
}
