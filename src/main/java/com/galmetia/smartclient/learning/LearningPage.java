/*
 * Shows the help page for one error: the factory stores an error code and type as arguments, and
 * view creation reads them back, looks up the matching mapping entry and binds its title, detail
 * text and icon. The entry's footer button type decides whether the second footer button is
 * hidden, opens one navigation page, or is relabelled to open another.
 */
package com.galmetia.smartclient.learning;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.log.AppLog;

import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;

/**
 * 依錯誤碼顯示說明之學習頁面。
 */
public class LearningPage extends HostedFragment {
    //*****************************************************
    // ~ Fields - Error
    //*****************************************************
    private int errorCode;
    /**
     * Code and type read from the arguments; without arguments both keep their current values,
     * zero on a fresh instance, and that pair is still looked up.
     */
    private int errorType;

    //*****************************************************
    // ~ Fields
    //*****************************************************
    private FlatButton titleButton;
    /**
     * These views are looked up in onCreateView and are null until it runs.
     */
    private FlatButton descriptionButton;
    private FlatButton dismissButton;
    private ImageView iconView;

    /**
     * Creates a new page for the given error code and type.
     */
    public static LearningPage newInstance(int code, int type) {
        // Code and type go into this page's arguments, so each page's onCreateView
        // reads its own values.
        LearningPage f = new LearningPage();

        Bundle args = new Bundle();
        args.putInt("errorCode", code);
        args.putInt("errorType", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_learning, container, false);
        iconView = (ImageView) view.findViewById(R.id.icon);

        titleButton = (FlatButton) view.findViewById(R.id.title);
        descriptionButton = (FlatButton) view.findViewById(R.id.description);

        dismissButton = (FlatButton) view.findViewById(R.id.learning_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing while the page has no host; any exception from reaching
                // the page manager is only logged as a warning.
                if (host != null) {
                    try {
                        ReadyCheck check = getPageManager();
                        if (check != null)
                            check.isConnected();
                    } catch (Exception ex) {
                        AppLog.warn("[LearningPage] pop fail. " + ex);
                    }
                }
            }
        });

        // get errorData
        Bundle args = getArguments();
        if (args != null) {
            errorCode = args.getInt("errorCode");
            errorType = args.getInt("errorType");
        }
        // The pair goes as is to the shared ErrorsMapping lookup; a null result leaves every view
        // at its layout defaults and only logs an error.
        ErrorCodeBehaviorMapping errMapping = ErrorsMapping.getInstance().getErrorItemByCode(errorCode, errorType);
        if (errMapping != null) {
            String title = errMapping.getDescription();
            String description = errMapping.getLearningDetailDescription();
            int buttonType = errMapping.LearningNotificationFooterButtonType;

            // get icon & description
            String iconName = errMapping.LearningNotificationDetailIcon;
            // The bitmap may be null, so each branch below checks it before setting the icon.
            Bitmap bitmap = ErrorsMapping.getInstance().getBitmap(AppConfig.getInstance().getContext(), iconName);

            // data binding
            titleButton.setText(title);
            descriptionButton.setText(description);

            // Only types 0, 1 and 2 are handled; any other value sets no icon and leaves the find
            // button as the layout defines it, with no click action.
            if (buttonType == 0) { // footer button type == 0 ==> only ok button
                if (bitmap != null)
                    iconView.setImageBitmap(bitmap);

                FlatButton findButton = (FlatButton) view.findViewById(R.id.button_find);
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the footer
                // does not shift.
                findButton.setVisibility(View.INVISIBLE);
            } else if (buttonType == 1) {  // footer button type == 1 ==> ok & g-station button

                if (bitmap != null)
                    iconView.setImageBitmap(bitmap);

                FlatButton findGostation = (FlatButton) view.findViewById(R.id.button_find);
                // The button keeps its layout text; only the click action is added.
                findGostation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppLog.debug("[LearningPage] click findGostation");
                        // to navigate to G-Station
                        NaviUtils.openPage(host, 2);
                    }
                });
            } else if (buttonType == 2) { // footer button type == 2 ==> ok & reservation button

                if (bitmap != null)
                    iconView.setImageBitmap(bitmap);

                FlatButton findGostation = (FlatButton) view.findViewById(R.id.button_find);
                // Same button as in type 1, relabelled here before it is wired to a different
                // page.
                findGostation.setText(R.string.scooter_warning_disable_sensor_popup_button);
                findGostation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug("[LearningPage] click reservation");
                        // to open reservation page
                        NaviUtils.openPage(host, 11);
                    }
                });
            }

        } else {
            AppLog.error("[LearningPage] onCreateView: skip data binding (errMapping is null)");
        }

        // Runs on every path, including a missing entry, so the page always shows without the
        // action bar.
        ActionBar.getInstance().hide();
        return view;
    }
}
