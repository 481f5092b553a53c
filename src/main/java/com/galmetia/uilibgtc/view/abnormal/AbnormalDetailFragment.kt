/*
 * Shows one abnormal record of type T in a dialog and keeps it when the dialog is recreated. The
 * record travels as a JSON string under the "abnormal" key. onCreate parses it from saved state,
 * or else from the arguments. onSaveInstanceState writes it back through serialize, and
 * onViewCreated passes it to bindAbnormal.
 */
package com.galmetia.uilibgtc.view.abnormal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import app.api.ApiMarker
import app.util.getTag
import app.log.AppLog
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.databinding.ScooterCardBinding

abstract class AbnormalDetailFragment<T : ApiMarker> : DialogFragment(R.layout.abnormal_detail) {

    private var abnormal: T? = null

    abstract fun serialize(abnormal: T?): String?
    abstract fun parse(json: String?): T?

    private fun abnormalFromBundle(bundle: Bundle?): T? {
        val json = bundle?.getString("abnormal")
        return parse(json)
    }

    private fun restoreAbnormal(bundle: Bundle?) = abnormalFromBundle(bundle)

    fun applyStyle() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        applyStyle()
        // Saved state is tried first, so after recreation the saved copy wins over the original
        // arguments. The value is null if neither bundle yields a record.
        abnormal = restoreAbnormal(bundle) ?: abnormalFromBundle(arguments)
        AppLog.debugTagged(getTag(this), "Abnormal $abnormal")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val json = serialize(abnormal)
        // A null result leaves the key unset, so the next onCreate falls back to the arguments.
        if (json != null) {
            outState.putString("abnormal", json)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ScooterCardBinding.bind(view)
        bindAbnormal(binding, abnormal)
    }

    abstract fun bindAbnormal(binding: ScooterCardBinding, abnormal: T?)

    companion object {

    }
}
