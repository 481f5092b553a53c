/*
 * Runs the camera scanner only while the fragment is resumed, and turns its first decoded result
 * into the host activity's result before closing that activity. onCreateView finds the scanner
 * view, onResume makes this fragment the result handler and starts the camera, and onPause stops
 * the camera.
 */
package fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.galmetia.smartclient.R
import com.galmetia.scanners.ui.CustomizeQRScannerView
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * The barcode page of the battery serial scanner: the camera scanner view, whose first result is
 * handed back to the caller as "battery_serial_number" with type 1409.
 */
class BarcodeScanFragment : Fragment(), ZXingScannerView.ResultHandler {

    /**
     * Null until onCreateView finds the view, and every use goes through ?., so a call made before
     * then does nothing.
     */
    private var scannerView: CustomizeQRScannerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_barcode_scan, container, false)
        scannerView = view.findViewById(R.id.scanner_view)
        return view
    }

    override fun onResume() {
        super.onResume()
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
    }

    override fun onPause() {
        scannerView?.stopCamera()
        super.onPause()
    }

    override fun handleResult(rawResult: Result?) {
        val text = rawResult?.text
        // With no attached activity, the result is dropped and nothing is finished.
        val activity = activity ?: return
        // A null result or empty text gives RESULT_CANCELED, and the activity still finishes
        // below, so a failed scan also ends the scanner.
        if (text.isNullOrEmpty()) {
            activity.setResult(Activity.RESULT_CANCELED)
        } else {
            Toast.makeText(activity, "Barcode = $text", Toast.LENGTH_SHORT).show()
            activity.setResult(
                Activity.RESULT_OK,
                Intent().putExtra("battery_serial_number", text).putExtra("type", 1409)
            )
        }
        activity.finish()
    }
}
