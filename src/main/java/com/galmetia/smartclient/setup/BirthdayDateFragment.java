/*
 * Lets the user switch a yearly birthday setting on a scooter on or off and pick its month and
 * day. The checkbox and the date row only act while ScooterServiceBinder reports an unlocked
 * connection; otherwise their touches are swallowed and a connection-failure dialog is shown.
 * Every change goes through saveBirthday, which sends a settings command and, only on success,
 * stores {month, day, flag} in AppConfig, redraws the page and uploads the value.
 * updateUiWithBirthdayData draws from AppConfig, so a cancelled picker or a failed send puts the
 * controls back to the last saved state.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.task.SetScooterBirthdayTask;

import java.util.Arrays;
import java.util.Locale;

import app.log.AppLog;

import org.joda.time.DateTime;

public class BirthdayDateFragment extends HostedFragment {

    public static BirthdayDateFragment newInstance() {
        return new BirthdayDateFragment();
    }

    //region -------------- Fragment life cycle --------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * View references found in onCreateView; updateUiWithBirthdayData writes the stored state into
     * them.
     */
    private android.widget.CheckBox birthdayCheckBox;
    private FlatButton birthdayDayMonthText;
    private FlatButton birthdayCheckText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        NaviUtils.setActivePage(BirthdayDateFragment.this);
        View view = inflater.inflate(R.layout.birthdaydate, container, false);
        // Kept so updateUiWithBirthdayData can find the date row again later.
        rootView = view;
        updateActionBar(view);

        birthdayCheckText = view.findViewById(R.id.birthday_date_checkbox_text);
        birthdayCheckBox = view.findViewById(R.id.birthday_date_checkbox);
        // Without an unlocked connection every touch event is consumed, so the box never toggles;
        // the dialog is shown only on ACTION_DOWN, so one gesture opens it once. Returning false
        // when connected lets the normal click handling run.
        birthdayCheckBox.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View view, android.view.MotionEvent motionEvent) {
                AppLog.debug("BirthdayDate birthday_date_checkbox.onTouch:" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect());
                if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    if (motionEvent.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                        showConnectedFailDialog();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        birthdayCheckBox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // A CheckBox has already toggled when its click listener runs, so this is the new
                // state the user asked for.
                boolean isChecked = ((android.widget.CheckBox) view).isChecked();

                int[] birthdayArr = AppConfig.getInstance().getBirthdayDate();
                AppLog.debug("BirthdayDate birthday_date_checkbox()" + isChecked + Arrays.toString(birthdayArr));
                // Checked again because a click can also arrive without a touch, for example from
                // a key press.
                if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    showConnectedFailDialog();
                    return;
                }

                // A stored array shorter than three falls back to 1/1, so that case saves January
                // 1 with the new flag instead of opening the picker.
                int mon = 1, day = 1;
                if (birthdayArr.length >= 3) {
                    mon = birthdayArr[0];
                    day = birthdayArr[1];
                }

                // A zero month or day means no date has been chosen yet, so the picker opens at
                // January 1 carrying the new flag; e.g. stored {0, 0, 1} with the box just ticked
                // gives {1, 1, 0} as the picker's start.
                if ((mon == 0) || (day == 0)) {
                    AppLog.debug("BirthdayDate enableCheckbox(): to date dialog (mon/dat is 0)" + mon + "," + day + "," + isChecked);
                    int val = toBirthdayFlag(isChecked);
                    int[] date = {1, 1, val};
                    showDatePickDialog(date);
                } else {
                    AppLog.debug("BirthdayDate enableCheckbox():" + mon + "," + day + "," + isChecked);
                    int val = toBirthdayFlag(isChecked);
                    // The checkbox only changes the flag; the stored month and day are sent
                    // unchanged.
                    saveBirthday(mon, day, val);
                }
            }
        });
        android.view.View birthdayDayMonthLayout = view.findViewById(R.id.birthday_day_month_layout);
        // Same touch gate as the checkbox: without an unlocked connection the row swallows touches
        // and shows the failure dialog once per gesture.
        birthdayDayMonthLayout.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View view, android.view.MotionEvent motionEvent) {
                AppLog.debug("BirthdayDate birthday_day_month_layout.onTouch:" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect());
                if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    if (motionEvent.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                        showConnectedFailDialog();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        birthdayDayMonthLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                AppLog.debug("BirthdayDate birthday_day_month_layout()" + birthdayCheckBox.isChecked());
                // The date can only be edited while the birthday setting is on, that is, while the
                // box is ticked.
                if (birthdayCheckBox.isChecked() == false) {
                    return;
                }
                showDatePickDialog();
            }
        });
        birthdayDayMonthText = view.findViewById(R.id.birthday_day_month);
        // Fills the controls from AppConfig through host.runOnUiThread, so all views above must
        // already be assigned.
        updateUiWithBirthdayData();
        return view;
    }

    /**
     * Sends {mon, day, val} as settings type 130 together with the current time. Nothing is stored
     * locally until onSuccess, so AppConfig only holds values the scooter accepted.
     */
    private void saveBirthday(int mon, int day, final int val) {
        ScooterSettings scooterSettings = ScooterSettings.create();
        DateTime datetime = DateTime.now();
        scooterSettings.setPendingIntArray(mon, day, val, datetime);
        ScooterServiceBinder.getInstance().setScooterSettingsForType(130, new int[]{130}, scooterSettings, new ScooterServiceBinder.SettingsCallback() {
            @Override
            public void onProgress(int type, int percentage) {
                AppLog.debug("BirthdayDate onProgress:" + type + "," + percentage);
            }

            @Override
            public void onSuccess(int type, SettingSyncCommand settingSyncCommand) {
                AppLog.debug("BirthdayDate onSuccess()" + type + "," + mon + "," + day + "," + val);
                int[] birthday = {mon, day, val};
                // Saved before the redraw, because updateUiWithBirthdayData reads AppConfig rather
                // than these arguments.
                AppConfig.getInstance().setBirthdayDate(birthday);
                updateUiWithBirthdayData();
                SetScooterBirthdayTask.uploadBirthdaySetting(new int[]{mon, day, val});
            }

            @Override
            public void onFail() {
                AppLog.debug("BirthdayDate onFail()" + mon + "," + day + "," + val);
                // AppConfig is left untouched; the dialog's button redraws from it, which undoes
                // the checkbox toggle or picked date shown on screen.
                showConnectedFailDialog();
            }
        });

    }

    private void showConnectedFailDialog() {
        // Posted to the UI thread so settings callbacks and touch handlers can both call it; a
        // detached fragment skips the dialog.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDetached()) {
                        AppLog.debug("BirthdayDate showConnectedFailDialog:run:skip (isDetached)");
                        return;
                    }
                    DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View view) {
                            DialogHelper.dismissAllDialogs();
                            updateUiWithBirthdayData();
                        }
                    });
                } catch (Exception ex) {
                    AppLog.error("BirthdayDate showConnectedFailDialog:" + ex + "," + Utils.getStackTrace(ex));
                }
            }
        });
    }

    /**
     * Checked maps to 0 and unchecked to 1, so a stored flag of 0 means the birthday setting is
     * on.
     */
    private int toBirthdayFlag(boolean isChecked) {
        return isChecked ? 0 : 1;
    }

    /**
     * An array shorter than three elements makes showDatePickDialog(int[]) throw. That exception is
     * caught and logged, and no dialog opens.
     */
    private void showDatePickDialog() {
        int[] date = AppConfig.getInstance().getBirthdayDate();
        showDatePickDialog(date);
    }

    /**
     * date holds {month 1-12, day, flag}. The picker uses 0-based months, so the month is lowered
     * by one here and raised by one in onDateSet; e.g. stored 3 opens on March (index 2), and
     * picking May (index 4) saves 5. The flag is passed through unchanged.
     */
    private void showDatePickDialog(final int[] date) {
        try {
            int mon_idx = date[0] - 1, day = date[1], val = date[2];
            android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(host, android.app.DatePickerDialog.THEME_HOLO_LIGHT,
                    new android.app.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(android.widget.DatePicker datePicker, int year, int mon_idx, int day) {
                            AppLog.debug("BirthdayDate DatePickerDialog.onDateSet() year=" + year + ", mon_idx=" + mon_idx + ", day=" + day + ", val=" + val);
                            //year will be 2000 anyway
                            if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                                AppLog.debug("BirthdayDateDatePickerDialog.onDateSet() is fail (unlock connected is false)");
                                showConnectedFailDialog();
                                return;
                            }
                            saveBirthday(mon_idx + 1, day, val);
                        }//if the user cancels setting, show the date in the textview anyway
                    }, 2000, mon_idx, day) {
                @Override
                protected void onCreate(android.os.Bundle savedInstanceState) {
                    try {
                        super.onCreate(savedInstanceState);
                        AppLog.debug("BirthdayDate onCreate(): set year gone");
                        // getIdentifier returns 0 when the platform has no view id of that name,
                        // and a null view is skipped, so on such layouts the dialog still opens
                        // with its year visible.
                        int resourceId = getContext().getResources().getIdentifier("android:id/year", null, null);
                        if (resourceId != 0) {
                            android.view.View rl = findViewById(resourceId);
                            if (rl != null) {
                                AppLog.debug("BirthdayDate onCreate(): set year ui gone");
                                rl.setVisibility(android.view.View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        AppLog.error("BirthdayDate DatePickerDialog.onCreate()" + ex + "," + Utils.getStackTrace(ex));
                    }
                }
            };
            // Cancelling saves nothing; redrawing from AppConfig resets a checkbox that was
            // toggled before the picker opened.
            dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface dialogInterface) {
                    updateUiWithBirthdayData();
                }
            });
            // Minimum and maximum confine the picker to the year 2000, so only month and day can
            // change.
            org.joda.time.DateTime min = org.joda.time.DateTime.parse("2000-01-01");
            dialog.getDatePicker().setMinDate(min.getMillis());
            org.joda.time.DateTime max = org.joda.time.DateTime.parse("2000-12-31");
            dialog.getDatePicker().setMaxDate(max.getMillis());

            dialog.show();
        } catch (Exception ex) {
            AppLog.error("BirthdayDate showDatePickDialog()" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Reads {month, day, flag} from AppConfig on the UI thread and sets the checkbox, colors and
     * date text from it. An array shorter than three leaves the views as they are.
     */
    private void updateUiWithBirthdayData() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDetached()) {
                        AppLog.debug("BirthdayDate updateUiWithBirthdayData:run:skip (isDetached)");
                        return;
                    }
                    AppLog.debug("BirthdayDate updateUiWithBirthdayData:run");
                    int[] birthdayArr = AppConfig.getInstance().getBirthdayDate();
                    if (birthdayArr.length < 3) {
                        AppLog.debug("BirthdayDate updateUiWithBirthdayData:run: skip (len < 3)");
                        return;
                    }
                    int mon = birthdayArr[0], day = birthdayArr[1], val = birthdayArr[2];

                    // Flag 0 means on, matching toBirthdayFlag.
                    birthdayCheckBox.setChecked(val == 0);

                    //update background color
                    if (val == 0) {
                        rootView.findViewById(R.id.birthday_day_month_layout).setBackgroundColor(getResources().getColor(R.color.birthday_enable));
                        birthdayCheckText.setTextColor(getResources().getColor(R.color.color_jade_green));
                    } else {
                        rootView.findViewById(R.id.birthday_day_month_layout).setBackgroundColor(getResources().getColor(R.color.birthday_disable));
                        birthdayCheckText.setTextColor(getResources().getColor(R.color.dark_grey));
                    }

                    //only month and day are shown, so the year is fixed to 2000
                    org.joda.time.DateTime target = new org.joda.time.DateTime(2000, mon, day, 0, 0, 0, org.joda.time.DateTimeZone.UTC);
                    // A stored month or day of 0 makes the DateTime above throw, so the date text
                    // keeps its previous value and the error is logged.
                    Locale currentLocale = java.util.Locale.getDefault();
                    String localeStr = currentLocale.toString();
                    // The formatter has no locale set, so month names follow the default locale;
                    // e.g. month 3, day 5 gives that locale's name for March followed by " / 05",
                    // or "March 5" in the English branch.
                    org.joda.time.format.DateTimeFormatter defaultPattern = org.joda.time.format.DateTimeFormat.forPattern("MMMM / dd");

                    String result;
                    //check if the language is English
                    if (localeStr.toLowerCase().contains(com.galmetia.smartclient.util.LocaleTypefaces.englishCode)) {
                        //the date format in English is "[January] [1]" and is a bit differnet from other languages
                        result = target.toString(org.joda.time.format.DateTimeFormat.forPattern("MMMM d"));
                    } else {
                        result = target.toString(defaultPattern);
                    }

                    //add 日 at the and in Chinese
                    if (localeStr.toLowerCase().contains(com.galmetia.smartclient.util.LocaleTypefaces.chineseCode) && result.length() > 0) {
                        // Appended only when the text is non-empty and the lowercased locale
                        // string contains chineseCode.
                        result += "日";
                    }

                    birthdayDayMonthText.setText(result);
                } catch (Exception ex) {
                    AppLog.error("BirthdayDate updateUiWithBirthdayData()" + ex + "," + Utils.getStackTrace(ex));
                }
            }
        });
    }

    private View rootView;
    private ActionBar actionBar;


    public void updateActionBar(View view) {
        // The shared ActionBar's title is set first; if the layout has its own action bar, that
        // one is set up and the shared one is hidden.
        ActionBar.getInstance().setTitleScene(getString(R.string.settings_happy_birthday_song_title), 0, -1, true);
        actionBar = view.findViewById(R.id.birthday_date_action_bar);
        if (actionBar != null) {
            String title = null;
            title = host.getResources().getString(R.string.settings_happy_birthday_song_title);
            AppLog.debug("BirthdayDate updateActionBar: settings_action_bar init:" + title);
            actionBar.setTitleScene(title, 2, -1, true);
            actionBar.setMenuMode(2);

            actionBar.setBackClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    AppLog.debug("BirthdayDate settings_action_bar:onClick");
                    // Back goes through the host activity's normal back handling.
                    host.onBackPressed();
                }
            });
            ActionBar.getInstance().hide();
        } else {
            AppLog.debug("BirthdayDate updateActionBar:skip(actBar is null)");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the page is first created.
        AnalyticsLogger.logPageLanding(AnalyticsEvent.SETTINGS_HAPPY_BIRTHDAY_MODE);
    }

    //endregion
}
