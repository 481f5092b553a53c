/*
 * Displays a dialog for a set of scooter faults given as a raw data string plus a fault group,
 * which onCreateView parses into a ScooterFaults list. The dialog shows one of three things. If
 * the list needs a multi-error image, it shows that generated image. Otherwise it shows the title,
 * description and image from the first fault's behaviour mapping, or only writes a log entry when
 * the list is empty. The find button appears only when at least one fault is fatal according to
 * ErrorsMapping. Each button opens another page and then closes every dialog after a 500 ms delay.
 * An optional background bitmap is passed in through newInstance and recycled when the view is
 * destroyed.
 */
package com.galmetia.smartclient.control;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.log.AppLog;

import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;

import java.util.ArrayList;

public class DiagnosticErrorDialog extends DialogFragment {
    /**
     * Parsed again on every onCreateView, and hasActionableError reads it, so that check can only
     * run after the parse.
     */
    private ScooterFaults faults;
    private FlatButton titleView;
    private FlatButton messageView;
    private FlatButton findButton;
    private ImageView multiErrorMask;
    private FlatButton showListButton;
    private ImageView faultImage;
    /**
     * Belongs to this dialog after newInstance and is recycled and set to null in onDestroyView,
     * so a later onCreateView on the same instance draws no background.
     */
    private Bitmap background;

    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * posts it.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());

    /**
     * Called from both click handlers after the navigation call. After 500 ms it closes every
     * dialog that DialogHelper tracks, not only this one.
     */
    private void scheduleDismiss()
    {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogHelper.dismissAllDialogs();
            }
        },500);
    }

    /**
     * Stops at the first (group key, code value) pair that ErrorsMapping reports as fatal. It
     * returns false for an empty list, and faults must already be set.
     */
    private boolean hasActionableError()
    {
        boolean isFatal = false;
        for (ScooterFaults.ScooterFaultItem fault : faults.getItems()) {
            int errGroup = fault.key;
            int errCode = fault.value;
            if (ErrorsMapping.getInstance().isFatalErrorInt(errGroup, errCode)) {
                isFatal = true;
            }
            if (isFatal) {
                break;
            }
        }

        return isFatal;
    }

    /**
     * ErrorCard renders the whole fault list into one bitmap, and the mask view, which the layout
     * keeps otherwise, is made visible to show it.
     */
    private void showMultiErrorImage(ArrayList<ScooterFaults.ScooterFaultItem>  items)
    {
        final Bitmap bitmap = ErrorCard.genMultiErrorBitmap(getContext(), items);
        multiErrorMask.setImageBitmap(bitmap);
        multiErrorMask.setVisibility(View.VISIBLE);
    }

    /**
     * The fault string and group go into the arguments bundle under the keys that onCreateView
     * reads back. The background is kept only in a field, so only this instance carries it.
     */
    public static DiagnosticErrorDialog newInstance(Bitmap background,String faultsData,int faultGroup)
    {
        final DiagnosticErrorDialog ret=new DiagnosticErrorDialog();

        final Bundle data=new Bundle();
        data.putString("key_fault_data",faultsData);
        data.putInt("key_fault_group",faultGroup);
        ret.setArguments(data);
        ret.background=background;

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog window is built, for the no-title
        // style and the app dialog theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.AppDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View ret=inflater.inflate(R.layout.diagnostic_error_dialog,container,false);

        if(this.background!=null) { ret.setBackground(new BitmapDrawable(getResources(),this.background)); }

        // The dialog expects to be built through newInstance. Without arguments, getArguments
        // returns null and the next line throws.
        final Bundle data=getArguments();

        final int faultGroup=data.getInt("key_fault_group");
        faults=ScooterFaults.fromRawData(data.getString("key_fault_data"),faultGroup);
        titleView=ret.findViewById(R.id.title);
        messageView=ret.findViewById(R.id.message);
        findButton=ret.findViewById(R.id.button_find);
        multiErrorMask=ret.findViewById(R.id.multi_errors_mask);
        showListButton=ret.findViewById(R.id.button_showlist);
        faultImage=ret.findViewById(R.id.fault_image);
        // The named asset is the default image. If it fails to load, the customised icon resource
        // is used instead. Either one can be replaced further down.
        Bitmap bitmap = ErrorsMapping.getInstance().getBitmap(getContext(),"errorcard_calibration_required.jpg");
        if(bitmap!=null) {
            faultImage.setImageBitmap(bitmap);
        }else{
            faultImage.setImageResource(CustomizeMgr.getInstance().getIconResId("errorcard_multiple_scooter"));
        }
        final boolean isFatal=hasActionableError();
        if (isFatal) {
            findButton.setVisibility(View.VISIBLE);
        } else {
            findButton.setVisibility(View.GONE);
        }
        AppLog.debug("DiagnosticErrorDialog: errors="+faults.getItems().toString()+","+isFatal);

        if(ScooterFaults.isNeedMultipleErrorImages(faults.getItems())) {
            // Show "multiple errors" when there are multiple errors
            showMultiErrorImage(faults.getItems());
            titleView.setText(R.string.scooter_error_multi);
            Resources r = getActivity().getResources();
            String content = r.getString(R.string.scooter_error_multi) + "\n" + r.getString(R.string.scooter_error_content);
            messageView.setText(content);
            // INVISIBLE keeps the image's space in the layout, so the mask image takes its place
            // without shifting the text.
            faultImage.setVisibility(View.INVISIBLE);
        }
        else if (faults.getItems().size() > 0) {
            // The single-error display uses only the first item. Any other items affect only the
            // fatal check above.
            ScooterFaults.ScooterFaultItem item = faults.getItems().get(0);
            AppLog.debug("DiagnosticErrorDialog: item="+item.key+","+item.value+","+item.mapping);
            if( item.mapping != null) {
                ErrorCodeBehaviorMapping errMapping = item.mapping;
                titleView.setText(errMapping.getTitle());
                Resources r = getActivity().getResources();
                String content = errMapping.getDescription() + "\n" + r.getString(R.string.scooter_error_content);
                messageView.setText(content);
                // The mapping's image replaces the default only if it loads. Otherwise the default
                // set earlier stays.
                final Bitmap plotBmp = ErrorsMapping.getInstance().getBitmap(getContext(), errMapping.SingleErrorImageBase);
                if(plotBmp!=null) {
                    faultImage.setImageBitmap(plotBmp);
                }

                // This has to run after the mapping title is set, because category 4 overwrites
                // that title with the calibration-needed string.
                if(errMapping.DiagnosticsCategory == 4){
                    titleView.setText(R.string.error_card_calibration_needed);
                }

            }else {
                // With no mapping, the title and message keep their layout defaults and the
                // default image stays.
                AppLog.error("DiagnosticErrorDialog: mErrMapping is null");
            }
        } else{
            AppLog.error("DiagnosticErrorDialog: item size <= 0");
        }

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NaviUtils.openPage(getActivity(), 11);
                scheduleDismiss();
            }
        });
        showListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NaviUtils.openSelectScooter(getActivity(), true);
                scheduleDismiss();
            }
        });

        return ret;
    }

    @Override
    public void onDestroyView()
    {
        // The bitmap is recycled before super. It is set to null because a recycled bitmap can no
        // longer be drawn.
        if(background!=null) {
            background.recycle();
            background=null;
        }
        super.onDestroyView();
    }
}
