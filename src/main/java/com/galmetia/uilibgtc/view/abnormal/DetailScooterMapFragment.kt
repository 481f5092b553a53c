/*
 * Hosts a map-detail layout built with data binding and lets a host push a click handler, a state
 * model, a plate label and a resource model into it. onCreateView inflates the layout with a
 * BindingMapper binding component and makes the fragment the binding's lifecycle owner. Each
 * setter then looks up that binding from the fragment's current view.
 */
package com.galmetia.uilibgtc.view.abnormal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.databinding.LayoutLandingGtuBaseBinding
import com.galmetia.uilibgtc.landing.LandingViewModel
import com.galmetia.uilibgtc.landing.ScooterResViewModel
import com.galmetia.uilibgtc.view.MapScooterDetailClickHandler
import com.galmetia.uilibgtc.view.binding.BindingMapper

open class DetailScooterMapFragment : Fragment() {

    private val dataBindingComponent: DataBindingComponent = BindingMapper()

    /**
     * Returns null while no view exists, before onCreateView or after the view is destroyed, so
     * setters called then change nothing.
     */
    open fun getLayoutDetailScooterMapBinding(): LayoutLandingGtuBaseBinding? =
        view?.let { DataBindingUtil.getBinding<LayoutLandingGtuBaseBinding>(it) }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val dataBinding = DataBindingUtil.inflate<LayoutLandingGtuBaseBinding>(
            inflater, R.layout.layout_detail_scooter_map, container, false, dataBindingComponent
        )

        // Lets bound LiveData values refresh the layout while the fragment's lifecycle is active.
        dataBinding.setLifecycleOwner(this)

        return dataBinding.root
    }

    open fun setClickEventHandler(clickEventHandler: MapScooterDetailClickHandler) {
        getLayoutDetailScooterMapBinding()?.setPresenter(clickEventHandler)
    }

    open fun setLandingViewModel(landingViewModel: LandingViewModel) {
        getLayoutDetailScooterMapBinding()?.setStateModel(landingViewModel)
    }

    open fun setPlate(plate: String) {
        getLayoutDetailScooterMapBinding()?.setLabel(plate)
    }

    open fun <ResInfo : Any, PatchFile> setScooterResourceViewModel(scooterResVM: ScooterResViewModel<ResInfo, PatchFile>) {
        getLayoutDetailScooterMapBinding()?.setDetailModel(scooterResVM)
    }
}
