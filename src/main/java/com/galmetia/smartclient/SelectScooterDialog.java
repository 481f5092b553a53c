/*
 * Non-cancelable dialog that lists the stored plates, sorted by the adapter's comparator. Tapping
 * a row fetches that scooter's data; on success the dialog stores it as the default scooter in
 * AppConfig and reports the new and previous scooters to the listener. A failed fetch just
 * dismisses. The close button logs the user out rather than dismissing.
 */
package com.galmetia.smartclient;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.galmetia.smartclient.garage.ScooterListAdapter;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.log.AppLog;

public class SelectScooterDialog extends DialogFragment
{
    /**
     * A dialog recreated by the system has no listener, so its change is then not reported.
     */
    public static SelectScooterDialog newInstance(OnScooterChangedListener listener)
    {
        SelectScooterDialog dialog = new SelectScooterDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.SelectScooterDialog);
        // Back presses and outside taps cannot close it, so the user must pick a scooter or log
        // out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.select_scooter_dialog, container, false);

        scooterList = view.findViewById(R.id.scooter_list);
        HashSet<PlateData> plates = AppConfig.getInstance().getPlates();
        // The HashSet has no order, so it is copied to a list that can be sorted. The comparator
        // is also given that same list before the sort.
        List<PlateData> pairedPlates = new ArrayList<>(plates);
        ScooterListAdapter.PlatePairComparator comparator = new ScooterListAdapter.PlatePairComparator();
        comparator.addPairedScooters(pairedPlates);
        Collections.sort(pairedPlates, comparator);
        ScooterListAdapter listAdapter = new ScooterListAdapter(getContext(), pairedPlates);
        scooterList.setAdapter(listAdapter);
        // The adapter and the click handler share one sorted list, so the clicked position i
        // indexes the same plate shown in that row.
        scooterList.setOnItemClickListener((adapterView, pOriView, i, l) -> setDefaultScooter(pairedPlates, adapterView, pOriView, i, l));

        View closeButton = view.findViewById(R.id.close_bt);
        closeButton.setOnClickListener(this::onCloseClicked);

        return view;
    }

    private void onCloseClicked(View view)
    {
        // Logs out instead of calling dismiss.
        Utils.logoutInUi(getActivity());
    }

    private void setDefaultScooter(List<PlateData> pairedPlates, AdapterView<?> adapterView, View pOriView, int i, long l)
    {
        PlateData plate = pairedPlates.get(i);
        Context context = AppConfig.getInstance().getContext();
        // Without an app context the tap is ignored and the dialog stays open.
        if(context==null) return;

        new GetScooterDataTask(Utils.getDIComponent(context), plate.Plate, plate.ScooterId, new WebApiTask2.Callback()
        {
            @Override
            public void onSuccess(Object result)
            {
                dismiss();
                AppLog.debug("SelectScooterDialog GetScooterListTask:SetDefScooterData:onSuccess:"+plate.Plate+","+Thread.currentThread().getId());
                ScooterData scooter = (ScooterData)result;
                // The previous default is read before it is replaced, so the listener receives
                // both values.
                ScooterData oldScooter = AppConfig.getInstance().getDefScooter();
                AppConfig.getInstance().setDefScooter(scooter);

                if(SelectScooterDialog.this.listener!=null)
                    SelectScooterDialog.this.listener.onScooterChanged(scooter, oldScooter);
            }

            @Override
            public void onFail(ErrorData error)
            {
                // On failure the dialog closes and the default scooter is left unchanged.
                dismiss();
                AppLog.debug("SelectScooterDialog GetScooterListTask:SetDefScooterData:onFail:"+plate.Plate+","+Thread.currentThread().getId());
            }
        }).execute();
    }

    ListView scooterList;
    OnScooterChangedListener listener;

    public interface OnScooterChangedListener
    {
        void onScooterChanged(ScooterData newData, ScooterData oldScooter);
    }
}
