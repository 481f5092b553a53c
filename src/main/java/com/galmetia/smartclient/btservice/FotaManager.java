/*
 * Decides whether a firmware update is available for the default scooter and records what was
 * found. doFotaCheck first requires firmware of at least MR3 and a paired scooter. It then runs
 * checkBatteryFotaAvailable and, only if that fails, checkPhoneFotaAvailable; each check reports a
 * code through fail_res[0] and returns the web API's release-note data on success. The result type
 * (1 battery, 2 phone, 0 none) and the release-note JSON live in AppConfig rather than in fields,
 * so they persist beyond this object. The checks block the calling thread on Bluetooth waits and
 * network calls.
 */
package com.galmetia.smartclient.btservice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetFWReleaseNoteOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

public class FotaManager {
    /**
     * Prefix put on every log line of this class.
     */
    private static String TAG = "[Fota]";
    /**
     * Created lazily by getInstance; the static helpers and doFotaCheck all go through this one
     * object.
     */
    private static FotaManager instance;
    /**
     * -1 means the engine status is unknown, which makes getScooterStatus ask the scooter over
     * Bluetooth instead of returning this value.
     */
    protected int engineStatus = -1;

    /**
     * Only receivers registered with LocalBroadcastManager for this action string get the intent,
     * and only within this process.
     */
    public static void sendFotaBroadcast(Context context, int action) {
        Intent intent = new Intent("com.galmetia.smartclient.fota.act");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public static FotaManager getInstance() {
        if (instance == null) {
            instance = new FotaManager();
        }

        return instance;
    }


    /**
     * True only when the active network reports connected; a null context, a missing service or
     * any exception, which is logged, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager == null)
                return false;

            NetworkInfo nInfo = cManager.getActiveNetworkInfo();
            return (nInfo != null) && nInfo.isConnected();
        } catch (Exception e) {
            AppLog.error("isNetWorkConnected:" + e + "," + Utils.getStackTrace(e));
        }

        return false;
    }


    /**
     * Stores the "no update" state: notification id 11 cancelled, empty release note and result
     * type 0; clearData differs by storing a null note and also clearing the image data.
     */
    public static void resetFotaState() {
        Utils.cancelNotification(11);
        getInstance().setReleaseNote("");
        getInstance().setFotaResultType(0);
    }

    /**
     * Cancels the FOTA notification (id type 11), as resetFotaState does.
     */
    public static void cancelNotification(Context context) {
        Utils.cancelNotification(11);
    }

    public static void showUploadFailToast(Context context) {
        Toast.makeText(context, R.string.go_charger_scooter_fota_upload_fail_dialog_description, Toast.LENGTH_LONG).show();
    }



    /**
     * Returns the cached engineStatus unless it is -1; only then is the scooter queried.
     */
    public int getScooterStatus() {
        int scooterStatus = getEngineStatus();//車子當前的狀態

        // 主動取得引擎狀態
        if (scooterStatus == -1) {
            // The listener runs on another thread; replied lets it signal the waiting thread, and
            // because it is checked before waiting, a reply that comes before the wait is not
            // missed.
            final Object lock = new Object();
            final boolean[] replied = {false};
            // Only a reply whose arg is 5, the status set on the command below, wakes the waiting
            // thread; any other arg is just logged.
            final ScooterInfoCommand command = (ScooterInfoCommand) BTCommandFactory.create(162, new BaseCommand.Listener() {
                @Override
                public void onServiceCommand(BaseCommand cmd) {
                    if (cmd == null) {
                        AppLog.warn(TAG + " GetScooterStatus:onServiceCommand:command is null");
                    } else if (cmd.arg == 5) {
                        synchronized (lock) {
                            replied[0] = true;
                            lock.notifyAll();
                        }
                    } else {
                        AppLog.warn(TAG + " GetScooterStatus:onServiceCommand:MsgId is diffrent:" + cmd.arg);
                    }

                }
            });
            command.setStatus(5);
            ScooterServiceBinder.getInstance().sendBtCommand(command);
            synchronized (lock) {
                try {
                    if (!replied[0]) {
                        // Waits at most 2000 ms; on a timeout or an interrupt it goes on and
                        // returns whatever scooterStatus the command holds by then.
                        lock.wait(2000L);
                    }
                } catch (InterruptedException e) {
                    AppLog.debug(TAG + " GetScooterStatus: timeout...");
                } finally {
                    AppLog.debug(TAG + " GetScooterStatus: " + command.scooterStatus);
                }
            }
            // The queried status is not stored in engineStatus, so the next call with engineStatus
            // at -1 queries again.
            return command.scooterStatus;
        }

        return scooterStatus;
    }



    // null: check error
    public GetFWReleaseNoteOutData checkBatteryFotaAvailable(int[] fail_res) {
        try {
            boolean isBtConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
            if (!isBtConnected) {
                fail_res[0] = 1;//回傳藍芽未連線
                AppLog.debug(TAG + " checkIfBatteryFotaAvaliable false:bt discon");
                return null;
            }

            //当前车子状态
            int scooterStatus = getScooterStatus();
            // Only status 0 lets the check go on; a query that timed out returns whatever the
            // command held, and any non-zero value stops here with code 2.
            if (scooterStatus != 0) {
                fail_res[0] = 2;//回傳車子狀態忙碌
                AppLog.debug(TAG + " checkIfBatteryFotaAvaliable scoocter engine status fail:" + scooterStatus);
                return null;
            }

            //回传电池状态结果
            final int statusBattery = AppConfig.getInstance().getBatteryFotaStatus();

            if (statusBattery != 1) {
                fail_res[0] = 3;
                AppLog.debug(TAG + " checkIfBatteryFotaAvaliable false: batterystatus:" + statusBattery);
                return null;
            }

            FWVersionData fv = AppConfig.getInstance().getScooterFwVersion();
            if (fv == null) {
                AppLog.debug(TAG + " checkIfBatteryFotaAvaliable scooterfv is null");
                fail_res[0] = 4;
                return null;
            }

            OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
            if (oAuth2TokenData == null) {
                AppLog.error(TAG + " checkIfBatteryFotaAvaliable oAuth2TokenData is null");
                fail_res[0] = -1;
                return null;
            }

            // The language sent to the release-note API comes from the webapi_lang string
            // resource, so it follows the device locale.
            String language = AppConfig.getInstance().getContext().getResources().getString(R.string.webapi_lang);

            ScooterData defCar = AppConfig.getInstance().getDefScooter();
            // The final argument is true here and false in the phone check; it is the only
            // difference between the two requests.
            WebResult<GetFWReleaseNoteOutData> res = ((App) AppConfig.getInstance().getContext()).getWebApi().getFwReleaseNote(
                    oAuth2TokenData.getAccessTokenData(), defCar.getId(), fv.getFWVersion(), language, true);
            // Splitting the error codes lets callers tell a web error code of -1 (7) from any
            // other non-zero code (6).
            if (res.getError().getCode() != 0) {
                AppLog.debug(TAG + " checkIfBatteryFotaAvaliable getFWReleaseNote false:" + res.getError().getCode());
                if (res.getError().getCode() == -1) {
                    fail_res[0] = 7;
                } else {
                    fail_res[0] = 6;
                }
                return null;
            }

            GetFWReleaseNoteOutData data = res.getData();
            if (data == null) {
                AppLog.debug(TAG + " checkIfBatteryFotaAvaliable getFWReleaseNote res.result is null");
                fail_res[0] = 6;
                return null;
            }

            if (data.EULA == null || data.ReleaseNote == null) {
                AppLog.debug(TAG + " checkIfBatteryFotaAvaliable getFWReleaseNote url is null:" + data.EULA + " , " + data.ReleaseNote);
                fail_res[0] = 6;
                return null;
            }

            fail_res[0] = 0;
            return data;
        } catch (Exception e) {
            AppLog.error(TAG + " checkIfBatteryFotaAvaliable:" + e + "," + Utils.getStackTrace(e));
        }

        // Reached only when an exception was thrown inside the try block.
        fail_res[0] = -1;
        return null;
    }

    // null: check error
    public GetFWReleaseNoteOutData checkPhoneFotaAvailable(int[] fail_res) {
        try {
            boolean isBtConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
            if (!isBtConnected) {
                fail_res[0] = 1;
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable false:bt discon");
                return null;
            }

            int scooterStatus = getScooterStatus();
            if (scooterStatus != 0) {
                fail_res[0] = 2;
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable scoocter engine status fail:" + scooterStatus);

                // for auto reconnect
                if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    HostedFragment activePage = NaviUtils.getActivePage();
                    if (activePage != null && activePage instanceof MainPage) {
                        if (!AppConfig.getInstance().isFeature101Enabled()) {
                            //如果目前有綁車，但手機連線異常時嘗試重連
                            if (getScooterStatus() < 0) {
                                //重新啟動new bluetooh service
                                AppLog.debug(TAG + " can't get scooter status, restart classic bt service");
                                ScooterServiceBinder.getInstance().notifyServer(7);
                            }
                        }
                    }
                }

                return null;
            }

            final int statusBattery = AppConfig.getInstance().getBatteryFotaStatus();
            if (statusBattery != 0 && statusBattery != 1) {
                fail_res[0] = 3;
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable false: batterystatus:" + statusBattery);
                return null;
            }


            // Read before the firmware checks; if there is no default scooter, getId below throws
            // and the catch reports -1.
            ScooterData defCar = AppConfig.getInstance().getDefScooter();
            final FWVersionData fv = AppConfig.getInstance().getScooterFwVersion();
            if (fv == null) {
                fail_res[0] = 4;
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable scooterfv is null");
                return null;
            }
            if (!fv.isSupportKeyChange()) {
                fail_res[0] = 5;
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable isSupportKeyChange is false" + fv.getFWVersion());
                return null;
            }

            OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
            if (oAuth2TokenData == null) {
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable oAuth2TokenData is null");
                fail_res[0] = -1;
                return null;
            }

            WebApiClient webApi = ((App) AppConfig.getInstance().getContext()).getWebApi();
            String language = AppConfig.getInstance().getContext().getResources().getString(R.string.webapi_lang);
            WebResult<GetFWReleaseNoteOutData> res = webApi.getFwReleaseNote(
                    oAuth2TokenData.getAccessTokenData(), defCar.getId(), fv.getFWVersion(), language, false);

            if (res.getError().getCode() != 0) {
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable getFWReleaseNote false: code=" + res.getError().getCode());
                if (res.getError().getCode() == -1) {
                    fail_res[0] = 7;
                } else {
                    fail_res[0] = 6;
                }
                return null;
            }

            GetFWReleaseNoteOutData data = res.getData();
            if (data == null) {
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable getFWReleaseNote res.result is null");
                fail_res[0] = 6;
                return null;
            }

            if (data.EULA == null || data.ReleaseNote == null) {
                AppLog.debug(TAG + "checkIfPhoneFotaAvaliable getFWReleaseNote url is null:" + data.EULA + " , " + data.ReleaseNote);
                fail_res[0] = 6;
                return null;
            }

            fail_res[0] = 0;
            return data;
        } catch (Exception e) {
            AppLog.error(TAG + "checkIfPhoneFotaAvaliable:" + e + "," + Utils.getStackTrace(e));
        }

        fail_res[0] = -1;
        return null;
    }

    /**
     * Resets the stored result like resetFotaState but leaves the notification alone and also
     * empties the stored FOTA image data.
     */
    public void clearData() {
        AppLog.debug(TAG + " clearData(), setFotaImageInOutData");
        setFotaResultType(0);
        setReleaseNote(null);
        AppConfig.getInstance().setFotaImageInOutData("");
    }

    /**
     * fail_res may be null and is written only when both checks fail, then with the phone check's
     * code; on the early returns below it is left as the caller set it.
     */
    public void doFotaCheck(int[] fail_res) {
        FWVersionData check = AppConfig.getInstance().getScooterFwVersion();
        // Unknown firmware or firmware below MR3, or an unpaired scooter, resets the stored state
        // and skips both checks.
        if (check == null || !check.isEqualOrLargerThanMR3()) {
            AppLog.debugTagged(TAG, "doFotaCheck check fw is null or less than MR3=" + check);
            resetFotaState();
            return;
        }

        // 有配對才檢查
        boolean bpaired = ScooterServiceBinder.getInstance().isPaired();
        if (!bpaired) {
            AppLog.debugTagged(TAG, "doFotaCheck: bt paired is false");
            resetFotaState();
            return;
        }

        int fail_res_battFota[] = {0};
        // The battery check runs first, so when both updates are available the battery result
        // (type 1) is stored and the phone check is never made.
        GetFWReleaseNoteOutData battFota = getInstance().checkBatteryFotaAvailable(fail_res_battFota);
        AppLog.debug(TAG + " doFotaCheck: BatFota checkIfBatteryFotaAvaliable:" + battFota);

        // 電池韌體檢查
        if (fail_res_battFota[0] == 0) {
            getInstance().setReleaseNote(battFota.toJson());
            getInstance().setFotaResultType(1);
        } else {
            int[] fail_res2 = {0};
            GetFWReleaseNoteOutData phoneFota = getInstance().checkPhoneFotaAvailable(fail_res2);
            AppLog.debug(TAG + " doFotaCheck: PhoneFota checkIfPhoneFotaAvaliable fail_res=" + fail_res2[0] + "(0 means have fota)" + "," + AppConfig.getInstance().isFotaUpdateFromUser() + "," + phoneFota);
            // arm韌體檢查
            if (fail_res2[0] == 0) {
                getInstance().setReleaseNote(phoneFota.toJson());
                getInstance().setFotaResultType(2);
            } else {
                // Copies the phone check's code, e.g. 5 when the firmware lacks key change, for
                // the caller to act on.
                if(fail_res != null) {
                    fail_res[0] = fail_res2[0];
                }

                // 藍芽未連接，或引擎忙碌就不改變狀態，其他狀況就清掉
                if(fail_res2[0] == 1 || fail_res2[0] == 2) {
                    // 如果有點確定升級韌體，不用再顯示版本更新
                    if(AppConfig.getInstance().isFotaUpdateFromUser()){
                        getInstance().setReleaseNote("");
                        getInstance().setFotaResultType(0);
                    }else{
                        int fotaResultType = getInstance().getFotaResultType();
                        String fotaReleaseNote = getInstance().getReleaseNote();
                        AppLog.warnTagged(TAG, "doFotaCheck: keep previous fota result type=" + fotaResultType + " , releasenote=" + fotaReleaseNote);
                    }
                } else {
                    // Any other failure code clears the stored result, so a stale update offer is
                    // dropped.
                    getInstance().setReleaseNote("");
                    getInstance().setFotaResultType(0);
                }
            }
        }
    }

    public int getEngineStatus() {
        return engineStatus;
    }

    /**
     * Read from AppConfig, so it survives this object; it may be empty or null after a reset or
     * clearData.
     */
    public String getReleaseNote() {
        return AppConfig.getInstance().getScooterFotaReleaseNote();
    }

    /**
     * Read from AppConfig with 0 as the default.
     */
    public int getFotaResultType() {
        return AppConfig.getInstance().getScooterFotaType(0);
    }

    /**
     * The value getScooterStatus returns without asking the scooter; setting -1 makes the next
     * call query it again.
     */
    public void setEngineStatus(int engineStatus) {
        this.engineStatus = engineStatus;
    }

    public void setReleaseNote(String data) {
        AppConfig.getInstance().setScooterFotaReleaseNote(data);
    }

    public void setFotaResultType(int type) {
        AppConfig.getInstance().setScooterFotaType(type);
    }
}
