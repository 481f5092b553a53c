/*
 * Uploads a scooter's birthday setting and provides helpers around it. runTask sends the scooter
 * id, date and flag from BirthdayParams through the App's web API call setScooterSingDate, not
 * through the repository. isBirthdaySettingEqual compares two raw setting arrays.
 * uploadBirthdaySetting turns a month/day/flag array into BirthdayParams for the default scooter
 * and runs the task. Its callbacks record in AppConfig whether the upload is still needed.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.Arrays;
import java.util.UUID;

import app.log.AppLog;

import org.joda.time.DateTime;

public class SetScooterBirthdayTask extends WebApiTask2 {
    /**
     * Prefix for every log line in this class; it is public and non-final, so assigning it changes
     * all later messages.
     */
    public static String tag = "SetScooterSingDateTask";
    public static class BirthdayParams{
        public UUID scooterId;
        public DateTime birthday;
        public boolean flag;

        public static BirthdayParams create(UUID scooterId, DateTime birthday, boolean flag) {
            BirthdayParams params = new BirthdayParams();
            params.scooterId = scooterId;
            params.birthday = birthday;
            params.flag = flag;
            return params;
        }
    }

    public SetScooterBirthdayTask(ApplicationComponent applicationComponent,
                               BirthdayParams param, Callback callback) {
        super(applicationComponent, 1048, param, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        BirthdayParams birthdayParams = (BirthdayParams)param;

        // The cast requires the AppConfig context to be the App instance; the web API result is
        // returned unchanged.
        return ((App) AppConfig.getInstance().getContext()).getWebApi().setScooterSingDate(token,
                birthdayParams.scooterId, birthdayParams.birthday, birthdayParams.flag);
    }

    /**
     * Two null arrays count as equal and exactly one null as unequal; otherwise the lengths and
     * then every element must match. Example: {3,14,0} and {3,14,1} differ at index 2 and return
     * false.
     */
    static public boolean isBirthdaySettingEqual(int[] ar1, int[] ar2) {
        if(ar1==null && ar2==null){
            AppLog.debug(tag + "isBirthdaySettingEqual:1" + " (all null)");
            return true;
        }

        if(ar1==null){
            AppLog.debug(tag + "isBirthdaySettingEqual:0" + " (ar1 null)");
            return false;
        }

        if(ar2==null){
            AppLog.debug(tag + "isBirthdaySettingEqual:0" + " (ar2 null)");
            return false;
        }

        if(ar1.length != ar2.length){
            AppLog.debug(tag + "isBirthdaySettingEqual:0" + " (len not equal)");
            return false;
        }

        for(int i=0; i<ar1.length && i<ar2.length; i++){
            if(ar1[i] != ar2[i]){
                AppLog.debug(tag + "isBirthdaySettingEqual:0" + i + "," + Arrays.toString(ar1) + "," + Arrays.toString(ar2));
                return false;
            }
        }
        AppLog.debug(tag + "isBirthdaySettingEqual:1" + "," + Arrays.toString(ar1) + "," + Arrays.toString(ar2));
        return true;
    }

    public static void uploadBirthdaySetting(int[] param){
        try {
            // Month, day and flag are needed, and any extra elements are ignored. A null array
            // throws here and is caught below.
            if (param.length < 3) {
                AppLog.debug(tag + " uploadToWebService: skip (len < 3)" + Arrays.toString(param));
                return;
            }

            AppLog.debug(tag + " uploadToWebService param=" + param[0] + "," + param[1]);
            int month = param[0];
            int day = param[1];
            boolean flag = false;
            // flag becomes true only when the third element is 0; any other value leaves it false.
            if(param[2] == 0)
            {
                flag = true;
            }
            // The year is fixed at 2000, a leap year, so {2,29,0} yields 2000-02-29T00:00Z with
            // flag true. An impossible month or day makes Joda-Time throw, and the catch below
            // logs it.
            org.joda.time.DateTime birthday = new org.joda.time.DateTime(2000, month, day, 0, 0, 0, org.joda.time.DateTimeZone.UTC);
            // A missing default scooter throws on the getId call, and the catch below logs it.
            SetScooterBirthdayTask.BirthdayParams checkParam = SetScooterBirthdayTask.BirthdayParams.create(AppConfig.getInstance().getDefScooter().getId(), birthday, flag);
            // The callbacks keep the needUploadBirthday marker in AppConfig in step with the
            // outcome: cleared on success, set on failure.
            SetScooterBirthdayTask uploadTask = new SetScooterBirthdayTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), checkParam, new Callback() {
                @Override
                public void onSuccess(Object results) {
                    AppConfig.getInstance().setNeedUploadBirthday(false);
                    AppLog.debug(tag + " uploadToWebService onSuccess()");
                }

                @Override
                public void onFail(ErrorData errorData) {
                    AppConfig.getInstance().setNeedUploadBirthday(true);
                    AppLog.debug(tag + " uploadToWebService onFail()" + errorData.getCode());
                }
            });
            uploadTask.execute();
        } catch (Exception e) {
            AppLog.debug(tag + " uploadToWebService onFail()" + e + "," + Utils.getStackTrace(e));
        }
    }
}
