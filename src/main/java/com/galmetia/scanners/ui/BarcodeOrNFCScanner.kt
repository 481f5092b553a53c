/*
 * Hosts either an NFC scan fragment or a barcode scan fragment, chosen by the "type" extra read in
 * onCreate. In NFC mode it turns a tag delivered through onNewIntent into a battery serial result.
 * A tag is first read as an NDEF text record from its cached message; if that yields nothing, the
 * tag is queried directly over NfcV for a raw serial. Content of at least 12 characters is
 * returned as RESULT_OK, with its first 12 characters under "battery_serial_number" and type 1408;
 * shorter content cancels. Either way a toast shows the outcome and the activity finishes.
 */
package com.galmetia.scanners.ui

import android.content.Intent
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NfcV
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import fragments.BarcodeScanFragment
import fragments.NfcScanFragment
import logging.Logger
import timber.log.Timber
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Arrays

class BarcodeOrNFCScanner : AppCompatActivity() {

    // 1408 selects NFC scanning, any other value the barcode scanner
    private var scanType = 1408

    private fun readNfcVSerial(tag: Tag): String {
        Logger.debug("processTag", "Tag ID: ${toHexString(tag.id)}")

        val techList: Array<String> = tag.techList
        // Only NfcV tags are queried; any other tech list falls straight through to the empty
        // result.
        val isNfcV = techList.contains(NfcV::class.java.name)
        if (isNfcV) {
            val nfcV: NfcV = NfcV.get(tag) // A tag is hereby bounded to the NfcV class
            try {
                nfcV.connect()
                Logger.debug("processTag", "nfcV.connected")
                val command = byteArrayOf(
                    0x00,
                    0x23,
                    0x00
                )
                val nfcVData: ByteArray = nfcV.transceive(command)
                // Keeps the first 13 response bytes and then drops the first of those, leaving 12
                // ASCII characters. A response shorter than 13 bytes throws, lands in the catch,
                // and the method returns empty.
                val snData: ByteArray = nfcVData.copyOfRange(0, 13)
                Logger.debug("processTag", "nfcV.data: " + toHexString(nfcVData))
                return String(snData, StandardCharsets.US_ASCII).substring(1, 13)
            } catch (e: Exception) {
                Logger.error(
                    "processTag",
                    nfcV.isConnected.toString() +
                            ',' +
                            nfcV.responseFlags.toInt() +
                            ",E:" +
                            e
                )
            } finally {
                // Closing runs on success and failure alike, so the connection is released before
                // the method returns.
                try {
                    nfcV.close()
                } catch (e: IOException) {
                    Logger.error("processTag", "E:$e")
                }
            }
        }
        return ""
    }

    private fun decodeTextRecord(record: NdefRecord): String {
        val payload = record.payload
        // This is the status byte of an NDEF text record: bit 7 clear means UTF-8, set means
        // UTF-16, and the low six bits give the language code length.
        val textEncoding = if ((payload[0].toInt() and 0x80) == 0) {
            Charsets.UTF_8
        } else {
            Charsets.UTF_16
        }
        val languageCodeLength = payload[0].toInt() and 0x3F
        // Skips the status byte and the language code, so with a 2-byte code the text starts at
        // offset 3.
        return String(
            bytes = payload,
            offset = languageCodeLength + 1,
            length = payload.size - languageCodeLength - 1,
            charset = textEncoding
        )
    }

    private fun toHexString(array: ByteArray): String {
        val result = StringBuilder()
        var len = 0
        for (b in array) {
            result.append(String.format("%02X", b))
            // Only the first 20 bytes are logged, giving at most 40 hex digits.
            if (++len >= 20) break
        }
        return result.toString()
    }


    private fun createResultFragment(): Fragment {
        return if (scanType == 1408) {
            NfcScanFragment()
        } else {
            BarcodeScanFragment()
        }
    }


    private fun readNdefText(tag: Tag?): String {
        Timber.d(tag.toString())
        tag ?: return ""
        val ndef = Ndef.get(tag) ?: return ""
        val msg = ndef.cachedNdefMessage ?: return ""
        val records = msg.records ?: return ""
        // Returns the first well-known text record; other record types, or tags without cached
        // NDEF data, give an empty string.
        for (record in records) {
            if (record.tnf == NdefRecord.TNF_WELL_KNOWN &&
                Arrays.equals(record.type, NdefRecord.RTD_TEXT)
            ) {
                return decodeTextRecord(record)
            }
        }
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Timber.forest().none { it is Timber.DebugTree }) {
            Timber.plant(Timber.DebugTree())
        }

        // A missing extra defaults to NFC mode.
        scanType = intent.getIntExtra(
            "type",
            1408
        )

        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(android.R.id.content, createResultFragment())
                .commit()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Barcode mode ignores new intents entirely.
        if (scanType != 1408) {
            return
        }


        Timber.d("onNewIntent: ${intent.action}")
        when (intent.action) {
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)

                // Empty NDEF text falls back to the NfcV serial read.
                val tagContent: String = readNdefText(tag).let {
                    if (it.isEmpty()) readNfcVSerial(tag!!) else it
                }

                if (tagContent == null) {
                    Timber.d("NFC scan cancel")
                    Toast.makeText(this, "NFC scan cancel", Toast.LENGTH_SHORT).show()

                    setResult(RESULT_CANCELED)
                } else if (tagContent.length < 12) {
                    "wrong NFC format: $tagContent".also { message ->
                        Timber.e(message)
                        // Content shorter than 12 characters cancels, including the empty string
                        // from a failed read.
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        setResult(RESULT_CANCELED)
                    }
                } else {
                    "NFC tag = $tagContent".also { message ->
                        Timber.d(message)
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        // Only the first 12 characters are returned, so longer NDEF text is
                        // truncated.
                        setResult(
                            RESULT_OK,
                            Intent()
                                .putExtra(
                                    "battery_serial_number",
                                    tagContent.substring(0, 12)
                                )
                                .putExtra(
                                    "type",
                                    1408
                                )
                        )
                    }
                }

                // Finishes after every NFC discovery action, with whichever result was set above.
                finish()
            }

            else -> {  // Ignore other action
            }
        }
    }
}
