/*
 * Drives BarcodeOrNFCScanner through Robolectric as a caller would. Each test starts it with a
 * type extra, feeds it one input, then reads the result code, the result intent and the finishing
 * state through the activity's shadow. NFC input arrives as a new intent carrying a mock tag built
 * from an NDEF text record. Barcode input goes straight into the BarcodeScanFragment that the
 * activity hosts in its content view.
 */
package com.galmetia.scanners.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import fragments.BarcodeScanFragment;

/**
 * The battery serial scanner as the subscription page starts it: type 1408 reads an NFC tag, 1409
 * a barcode, and the serial comes back as "battery_serial_number".
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeOrNFCScannerTest {

    /**
     * setup() runs create, start and resume, so the activity is live and can take newIntent calls
     * or expose its fragment right away.
     */
    private static ActivityController<BarcodeOrNFCScanner> start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeOrNFCScanner.class).putExtra("type", type);
        return Robolectric.buildActivity(BarcodeOrNFCScanner.class, intent).setup();
    }

    /**
     * Fills the extras that an NDEF tag reports: the message, a maximum length of 128, a read-only
     * card state and type 2. With these, the mock tag, whose only technology is NDEF, reads as an
     * NDEF tag holding the one text record.
     */
    private static Intent ndefTextTag(String text) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", text)));
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 128);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void anNfcTagGivesTheFirstTwelveCharactersOfItsText() {
        ActivityController<BarcodeOrNFCScanner> controller = start(1408);
        // Eighteen characters in, twelve out: "BT0123456789-EXTRA" is cut to its first twelve,
        // "BT0123456789". The type extra is echoed back in the result.
        controller.newIntent(ndefTextTag("BT0123456789-EXTRA"));

        ShadowActivity activity = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertEquals("BT0123456789", activity.getResultIntent().getStringExtra("battery_serial_number"));
        assertEquals(1408, activity.getResultIntent().getIntExtra("type", 0));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aShortTagOrATagWithoutTextCancels() {
        ActivityController<BarcodeOrNFCScanner> controller = start(1408);
        // "BT01" has four characters, fewer than the twelve a serial needs, so the scanner cancels
        // instead of returning a short serial.
        controller.newIntent(ndefTextTag("BT01"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());

        ActivityController<BarcodeOrNFCScanner> other = start(1408);
        // A tag with no technologies and no extras, delivered as TAG_DISCOVERED, has no NDEF text
        // to read. It cancels, and the activity still finishes.
        Tag bare = Tag.createMockTag(new byte[]{9}, new int[0], new Bundle[0], 0L);
        other.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, bare));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other.get()).getResultCode());
        assertTrue(other.get().isFinishing());
    }

    @Test
    public void aScannedBarcodeIsReturnedAsTypeBarcode() {
        ActivityController<BarcodeOrNFCScanner> controller = start(1409);
        // For type 1409 the activity puts BarcodeScanFragment in android.R.id.content. Calling
        // handleResult directly skips the camera and hands the fragment an already decoded code.
        BarcodeScanFragment page = (BarcodeScanFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The Result carries only the text and its format; its raw bytes and result points are
        // null.
        page.handleResult(new Result("GS9876543210", null, null, BarcodeFormat.CODE_128));

        ShadowActivity activity = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertEquals("GS9876543210", activity.getResultIntent().getStringExtra("battery_serial_number"));
        assertEquals(1409, activity.getResultIntent().getIntExtra("type", 0));
    }
}
