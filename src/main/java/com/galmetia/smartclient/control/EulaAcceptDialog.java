/*
 * Asks the user to accept an updated EULA, with a read-more button and an accept button. Read more
 * closes the dialog and opens the EULA page. Accept first checks the network. It then loads the
 * EULA verify data stored in AppConfig and sends its id and version through a WebApiTask. On
 * success it stores that same data back with UserAccepted set. Failure, an exception and success
 * all end with the dialog dismissed.
 */
package com.galmetia.smartclient.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.WebApiTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.AppEulaAcceptOutData;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyOutData;
import com.galmetia.smartclient.webapi.model.ErrorData;

public class EulaAcceptDialog extends DialogFragment {
    private FlatButton titleView;
    private FlatButton messageView;
    private FlatButton acceptButton;
    private FlatButton readMoreButton;

    /**
     * The dialog closes before navigating, so it does not stay over the EULA page.
     */
    private void onReadMoreClick(View view)
    {
        dismiss();
        NaviUtils.openEula(getActivity());
    }

    /**
     * With no network, no request is made and the no-data-connection dialog replaces this one. Any
     * exception thrown while building or starting the task is logged and closes the dialog.
     */
    private void onAcceptClick(View view)
    {
        try {
            if(!Utils.isNetworkAvailable(getActivity())) {
                dismiss();
                DialogHelper.showNoDataConnectionDialog(getActivity());
                return;
            }

            // Parses the stored JSON each time. If it cannot be parsed, the exception is caught by
            // the outer block below.
            final AppEulaVerifyOutData data=AppEulaVerifyOutData.fromJson(AppConfig.getInstance().getEulaAcceptData());
            final WebApiTask.WebApiParams params=new WebApiTask.WebApiParams();
            params.key=data.AppEulaId;
            params.value=data.Version;
            // The callbacks run after this method has returned and are outside the outer try. That
            // is why each one catches and logs its own exceptions.
            new WebApiTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),params, new WebApiTask2.Callback() {
                @Override
                public void onFail(ErrorData errorData) {
                    try {
                        // errorData may be null, and the log then reads "null".
                        AppLog.error("AppEulaAcceptTask onFail" + (errorData == null ? null : errorData.toJson()));
                        dismiss();
                    } catch (Exception e) {
                        AppLog.error("AppEulaAcceptTask:onFail:" + e+","+Utils.getStackTrace(e));
                    }
                }

                @Override
                public void onSuccess(Object retData) {
                    try {
                        AppEulaAcceptOutData accept = (AppEulaAcceptOutData)retData;
                        // The response is only logged. What gets saved is the verify data captured
                        // above, marked as accepted and serialised back over the stored accept
                        // data.
                        data.UserAccepted=true;
                        AppConfig.getInstance().setEulaAcceptData(data.toJson());
                        AppLog.debug("AppEulaAcceptTask onSuccess" + (accept == null ? null : accept.toJson()));
                        dismiss();
                    } catch (Exception e) {
                        AppLog.error("AppEulaAcceptTask:onSuccess:" + e+","+Utils.getStackTrace(e));
                    }
                }
            }).execute();

        } catch (Exception e) {
            AppLog.error( "AppEulaAcceptTask Exception"+e+","+Utils.getStackTrace(e));
            dismiss();
        }
    }

    public static EulaAcceptDialog newInstance()
    {
        final EulaAcceptDialog ret=new EulaAcceptDialog();

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cancel closes the dialog without a request and leaves the stored accept data
        // unchanged.
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View ret=inflater.inflate(R.layout.eula_accept_dialog,container,false);
        titleView=ret.findViewById(R.id.title);
        titleView.setText(R.string.eula_update_title);

        messageView=ret.findViewById(R.id.message);
        messageView.setText(R.string.eula_update_description);

        acceptButton=ret.findViewById(R.id.right_button);
        acceptButton.setText(R.string.eula_update_accept);
        readMoreButton=ret.findViewById(R.id.left_button);
        readMoreButton.setText(R.string.eula_update_read_more);

        readMoreButton.setOnClickListener((view)->onReadMoreClick(view));
        acceptButton.setOnClickListener((view)->onAcceptClick(view));

        return ret;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
