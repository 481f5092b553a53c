package fragments

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galmetia.smartclient.R

/**
 * The NFC page of the battery serial scanner: asks for the battery's tag and, while shown, has
 * discovered tags delivered to the hosting activity (its onNewIntent reads them).
 */
class NfcScanFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_nfc_scan, container, false)

    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        NfcAdapter.getDefaultAdapter(activity)?.enableForegroundDispatch(
            activity,
            PendingIntent.getActivity(
                activity, 0,
                Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE
            ),
            null,
            null
        )
    }

    override fun onPause() {
        NfcAdapter.getDefaultAdapter(requireActivity())?.disableForegroundDispatch(requireActivity())
        super.onPause()
    }
}
