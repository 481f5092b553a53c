/*
 * Static helpers used across the app: byte, hex, Base64, UUID and digest conversions; permission
 * requests routed through the main activity; map navigation intents; notification building and
 * cancelling; and business-hour text for map locations. Many helpers get the application context
 * and settings from the AppConfig singleton, so they expect it to be set up first. changeScooter
 * is the central teardown path. It clears caches, unbinds Bluetooth, stops the scooter service and
 * wipes provider tables and files. For a logout it then calls cleanAllPreference; otherwise it
 * resets only per-scooter settings. getValidTokenOrLogout serialises token refresh on a private
 * lock and falls back to logoutInUi, which posts that teardown to the main thread.
 */
package com.galmetia.smartclient.util;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SelectScooterActivity;
import com.galmetia.smartclient.battexp.CamZoomLevel;
import com.galmetia.smartclient.battexp.ZoomLevelItem;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.card.impl.ParkingCard;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.GoogleSignInManager;
import com.galmetia.smartclient.device.Action;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.PatternProvider;
import com.galmetia.smartclient.model.Reservation;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.noti.ReserveBattNotiWorker;
import com.galmetia.smartclient.pairwizard.ConnWizardFragment;
import com.galmetia.smartclient.setup.PatternsManager;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.AuthErrorType;
import com.galmetia.smartclient.notify.NotificationData;
import com.galmetia.smartclient.notify.NotificationHelper;
import com.galmetia.smartclient.webapi.dtos.RidingStatistic;
import com.galmetia.smartclient.webapi.model.AuthData;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.OAuth2InData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterKeyData;
import com.galmetia.smartclient.webapi.model.holiday.GetHolidayOutData;

import app.log.AppLog;
import app.monitor.PendingIntentUtil;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.base.AbstractInstant;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static; the shared static state is LOCK for token handling and the RenderScript
 * fields that blurBitmap reuses between calls.
 */
public class Utils {

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Receives the later outcome of requestPermissions when a permission was not already held.
     * Neither method runs when everything was granted up front, because requestPermissions then
     * just returns true.
     */
    public interface PermissionCallback {

        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Allocates exactly 8 bytes and writes the value least significant byte first: 1 becomes
     * {1,0,0,0,0,0,0,0} and 0x0102 becomes {2,1,0,0,0,0,0,0}.
     */
    public static byte[] longToLeBytes(long value) {
        byte[] bytes = ByteBuffer.allocate(Long.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
        return bytes;
    }

    /**
     * Reads the first 8 bytes as a little-endian long, the inverse of longToLeBytes. Extra bytes
     * are ignored, and fewer than 8 throw BufferUnderflowException.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getLong();
    }

    /**
     * Null yields an empty string. Otherwise each byte becomes two lowercase hex digits, high
     * nibble first, so {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so the shift and mask
            // below index 0..15 instead of going negative.
            int bi = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[bi >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[bi & 0x0F];
        }

        return new String(chars);
    }

    /**
     * Lookup table for toHexString; index n holds the lowercase hex digit for value n.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Places a direct phone call to callUri. If CALL_PHONE is already held, the intent fires at
     * once. Otherwise the permission is requested with code 1000, and the call starts later from
     * onPermissionGranted, or sendToMainActivity shows a permission toast on denial.
     */
    public static void makeCall(final Context context, final Uri callUri) {
        boolean isGranted = checkPermission(context, Manifest.permission.CALL_PHONE, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                try {
                    AppLog.debug("makeCall.RequestPermissionRes.Success: tid=" + Thread.currentThread().getId());
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(callUri);
                    // NEW_TASK is set because context may not be an activity, and startActivity
                    // from a non-activity context requires it.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                } catch (Exception ex) {
                    AppLog.error("makeCall.Success:" + ex + "," + getStackTrace(ex));
                }
            }

            @Override
            public void onPermissionDenied() {
                try {
                    AppLog.debug("makeCall.RequestPermissionRes.Fail: tid=" + Thread.currentThread().getId());
                    sendToMainActivity(Manifest.permission.CALL_PHONE);
                } catch (Exception ex) {
                    AppLog.error("makeCall.Fail:" + ex + "," + getStackTrace(ex));
                }
            }
        }, 1000);
        // True only when the permission was already held; while a request is pending the result is
        // false and the callback above handles the outcome.
        if (isGranted) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(callUri);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    public static boolean checkPermission(Context context, final String permission, PermissionCallback callback, final int requestPermissionCode) {
        // Single-permission form of requestPermissions; the same return value and callback rules
        // apply.
        return requestPermissions(context, new String[]{permission}, callback, requestPermissionCode);
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests
     * just the missing ones through the MainActivity held by AppConfig and returns false, and the
     * answer arrives later through callback. With no MainActivity registered it returns false and
     * the callback is never invoked.
     */
    public static boolean requestPermissions(Context context, String[] permissions, PermissionCallback callback, final int requestPermissionCode) {
        List<String> needRequestList = new ArrayList<>();
        for (String per : permissions) {
            int granted = ContextCompat.checkSelfPermission(context, per);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                needRequestList.add(per);
            }
        }
        // An empty permissions array counts as all granted.
        if (needRequestList.size() == 0) {
            return true;
        }

        MainActivity act = AppConfig.getInstance().getMainActivity();
        if (act == null) {
            AppLog.error(" checkPermission skip(act is null), permission=" + needRequestList);
            return false;
        }
        AppLog.debug("checkPermission: not granted, so call requestPermissions(),  permission:" + needRequestList);
        final MainActivity finalAct = act;
        // The listener is one-shot: it removes itself after the first result it receives, even one
        // with a different request code, in which case callback is not called.
        act.addPermissionListener(new MainActivity.PermissionResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
                if (requestCode == requestPermissionCode) {
                    // Only results[0] is checked, so with several missing permissions the outcome
                    // reflects the first one requested; a null or empty result array counts as
                    // denial.
                    if (results == null || results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED) {
                        // The user denied the permission.
                        callback.onPermissionDenied();
                    } else {
                        callback.onPermissionGranted();
                    }
                }
                finalAct.removePermissionListener(this);
            }
        });
        // needRequestList keeps the input order, so results[0] belongs to the first permission in
        // the array that was not granted.
        ActivityCompat.requestPermissions(act, needRequestList.toArray(new String[needRequestList.size()]), requestPermissionCode);
        return false;
    }

    /**
     * Same reset as clearDataAndUnbind, but it also removes the default scooter's Bluetooth bond.
     */
    public static void clearAllData() {
        clearDataAndUnbind(true);
    }

    /**
     * Resets pairing, firmware, battery, security-boost and parking state held in AppConfig.
     * Everything runs in one try block, so an exception at any step skips every later reset and is
     * only logged. doDeleteBonded decides whether the default scooter's bond with the phone is
     * removed.
     */
    private static void clearDataAndUnbind(boolean doDeleteBonded) {
        try {
            AppLog.debug("[Utils] clearDataAndRemoveBtBonded+" + doDeleteBonded);
            MainPage.resetChangeKeyData();

            AppConfig.getInstance().setBlePairedId("");
            AppConfig.getInstance().setBtPaired(-1L);
            AppConfig.getInstance().setScooterFwVersion(new FWVersionData());
            ScooterData sd = AppConfig.getInstance().getDefScooter();
            // Without a default scooter, the per-scooter auth reset and the bond removal are
            // skipped, but the global resets below still run.
            if (sd != null) {
                byte[] authData = {0, 0, 0};
                AppConfig.getInstance().setScooterData2(sd.getId(), authData);
                if (doDeleteBonded) {
                    BluetoothHelper.removeBondByAddress(sd.getBtMac());
                }
            } else {
                AppLog.warn("clearDataAndRemoveBtBonded sd is null");
            }

            cancelNotification(11);
            AppConfig.getInstance().setResetBatteryLevel(true);
            AppConfig.getInstance().setBatteryCapacityTimestamp(null);
            AppConfig.getInstance().setBatteryCapacity(-1);
            AppConfig.getInstance().setSecurityBoostScooterState(-1);
            AppConfig.getInstance().setSecurityBoostSetted(false);
            AppConfig.getInstance().setSecurityBoostLocked(false);
            ParkingCard.cleanParkingLocation();
            AppLog.debug("[Utils] clearDataAndRemoveBtBonded-");
        } catch (Exception ex) {
            AppLog.warn("[Utils] clearDataAndRemoveBtBonded. " + ex + "," + Utils.getStackTrace(ex));
        }
    }

    public static void navigateToCoordinates(Context context, double latitude, double longitude, Action onMapsIntentEmpty) {
        // Builds a query such as q=25.033000,121.565000; Locale.ENGLISH keeps a dot as the decimal
        // separator, so the geo URI stays parseable on devices whose locale uses commas.
        String mapUrl = String.format(Locale.ENGLISH, "q=%1$f,%2$f", latitude, longitude);
        navigateByGoogleMap(context, mapUrl, onMapsIntentEmpty);
    }

    /**
     * Wraps mapUrl as geo:0,0?<mapUrl> and restricts the intent to the Google Maps package. When
     * no installed activity resolves it, onMapsIntentEmpty runs instead if one was given; with a
     * null action nothing happens.
     */
    public static void navigateByGoogleMap(Context context, String mapUrl, Action onMapsIntentEmpty) {
        String urlString = String.format(Locale.ENGLISH, "geo:0,0?%s", mapUrl);
        AppLog.warn("[Utils] navigateByGoogleMap : " + urlString);
        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        mapsIntent.setPackage("com.google.android.apps.maps");

        mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppLog.tagged("Utils", "intent.resolveActivity(context.getPackageManager() : " + mapsIntent.resolveActivity(context.getPackageManager()));
        // Resolving first keeps startActivity from throwing ActivityNotFoundException when the
        // maps app is missing or disabled.
        if (mapsIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapsIntent);
        } else if (onMapsIntentEmpty != null) {
            onMapsIntentEmpty.run();
        }
    }

    /**
     * Handles a URL only when its host is exactly maps.google.com. Its query string is passed on
     * unchanged as the geo query, and the method returns true. Any other host, or none, returns
     * false without side effects.
     */
    public static boolean handleMapsUrl(Context context, String query, Action onMapsIntentEmpty) {
        Uri m = Uri.parse(query);
        if (m.getHost() != null && m.getHost().equals("maps.google.com")) {
            navigateByGoogleMap(context, m.getQuery(), onMapsIntentEmpty);
            return true;
        }
        return false;
    }

    /**
     * Like handleMapsUrl, but when no maps app is available the string resource resId is shown as
     * a toast.
     */
    public static boolean openMapsUrl(final Context context, final String query, final int resId) {
        return handleMapsUrl(context, query, createToastAction(context, resId));
    }

    public static void navigateToLocation(final Context context, final double latitude, final double longitude, final int messageResId) {
        Action onClick = createToastAction(context, messageResId);
        navigateToCoordinates(context, latitude, longitude, onClick);
    }

    /**
     * The returned Action shows messageResId as a short toast. A null context makes it a no-op
     * instead of throwing.
     */
    public static Action createToastAction(final Context context, final int messageResId) {
        return new Action() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                // show a toast about map intent is null
                Toast.makeText(context, context.getString(messageResId), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * The backup list is flat: each record takes three slots, majorId, minorId and backupTime. An
     * existing record with the same major and minor is dropped and the new one is appended, so
     * records stay unique and the newest is last. Example: [1,2,100, 3,4,200] saved with (1,2,300)
     * gives [3,4,200, 1,2,300]. Returns null if anything throws, such as on a null input list.
     */
    public static long[] saveToBackupList(int majorId, int minorId, long backupTime, long[] _backupList) {
        try {
            List<Long> mlList = new ArrayList<>();

            // Remove duplicate backup
            for (int i = 0; i < _backupList.length; i += 3) {
                // A trailing partial record, when the length is not a multiple of 3, is discarded.
                if (i + 3 > _backupList.length) {
                    break;
                }
                if (_backupList[i] == majorId && _backupList[i + 1] == minorId) {
                    AppLog.debug("Utils.saveToBackupList:revmoe previous" + majorId + "," + minorId + "," + _backupList[i + 2]);
                } else {
                    mlList.add(_backupList[i]);
                    mlList.add(_backupList[i + 1]);
                    mlList.add(_backupList[i + 2]);
                }
            }
            // Add new backup to the last
            mlList.add((long) majorId);
            mlList.add((long) minorId);
            mlList.add(backupTime);

            long[] backupList = new long[mlList.size()];
            for (int i = 0; i < mlList.size(); ++i) {
                backupList[i] = mlList.get(i);
            }
            return backupList;
        } catch (Exception ex) {
            AppLog.error("Utils.saveToBackupList:" + ex + "," + Utils.getStackTrace(ex));
        }
        return null;
    }

    /**
     * Collects the low word of every UUID whose middle word equals mid, keeping first-seen order
     * and skipping repeats.
     */
    public static List<Integer> getBackupList(int mid, UUID[] removeList) {
        ArrayList<Integer> backupList = new ArrayList<>();
        for (UUID id : removeList) {
            if (Utils.getMidWord(id) == mid) { // filter major id
                int lowWord = Utils.getLowWord(id);
                if (!backupList.contains(lowWord)) {
                    backupList.add(lowWord);
                }
            }
        }
        return backupList;
    }

    /**
     * Returns _removeList followed by the major/minor pairs of backup records stamped less than 30
     * minutes ago; older records contribute nothing. backupTime is read as epoch milliseconds.
     * Example: a record stamped 10 minutes ago adds its two ids, while one stamped 45 minutes ago
     * adds none. On an exception, such as a null backupList, the original _removeList is returned.
     */
    public static int[] mergeBackupList(int[] _removeList, long[] backupList) {
        try {
            List<Integer> mlList = new ArrayList<>();
            if (_removeList != null) {
                for (int i = 0; i < _removeList.length; i++) {
                    mlList.add((_removeList[i]));
                }
            }

            for (int i = 0; i < backupList.length; i += 3) {
                if (i + 3 > backupList.length) {
                    break;
                }
                // The cutoff of now minus 30 minutes is recomputed for each record, and a record
                // is kept when its time is after that cutoff.
                AbstractInstant expireTime = DateTime.now().minusMinutes(30);
                if (expireTime.isBefore(backupList[i + 2])) {
                    // The casts narrow the slots back to int; saveToBackupList widened them from
                    // int.
                    mlList.add((int) backupList[i]);
                    mlList.add((int) backupList[i + 1]);
                } else { // 超過三十分鐘同時刪除
                    AppLog.debug("Utils:mergeBackupList:" + backupList[i] + "," + backupList[i + 1] + ", war_time=" + new DateTime(backupList[i + 2]) + "," + backupList[i + 2] + ", now-30=" + expireTime);
                }
            }

            int[] removeData = new int[mlList.size()];
            for (int i = 0; i < mlList.size(); ++i) {
                removeData[i] = mlList.get(i);
            }
            return removeData;
        } catch (Exception ex) {
            AppLog.error("Utils.mergeBackupList:" + ex + "," + Utils.getStackTrace(ex));
        }
        return _removeList;
    }

    /**
     * Stores change-key info for sd's id through AppConfig. A null sd or any failure is logged and
     * otherwise ignored.
     */
    public static void backupScooterInfo(ScooterData sd) {
        try {
            UUID scid = sd.getId();
            AppConfig.getInstance().backupChangeKeyInfo(scid);

        } catch (Exception ex) {
            AppLog.error("[Utils] backupChangeKeyAndBondedInfo+" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    public static void recoverPairInfo(UUID scid) {
        AppLog.debug("[Utils] recoverPairInfo+" + scid);
        AppConfig.getInstance().recoverPairInfo(scid);
    }

    /**
     * Parses pairs of hex digits in either case into bytes: "0aFF" gives {0x0A, (byte) 0xFF}. The
     * length must be even, or the second charAt of the last pair throws
     * StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The high digit is shifted left four bits and added to the low digit, so 'F','F'
            // gives 255, stored as -1 after the byte cast.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Returns null for input that is not valid Base64, because Base64.decode then throws
     * IllegalArgumentException and the error is only logged.
     */
    public static byte[] decodeBase64(String plainText) {
        byte[] bytes = null;
        try {
            bytes = Base64.decode(plainText, Base64.DEFAULT);
        } catch (Exception e) {
            AppLog.error("Failed to decode Base64 string to byte[]\n" + e.toString());
        }
        return bytes;
    }

    public static String encodeBase64(byte[] plainText) {
        // Base64.DEFAULT wraps output at 76 characters and ends with a newline, so the result can
        // contain line breaks; decodeBase64 accepts that form.
        return Base64.encodeToString(plainText, 0, plainText.length, Base64.DEFAULT);
    }

    /**
     * Writes the int least significant byte first into a 4-byte buffer, so 1 gives {1,0,0,0}. The
     * flip only moves position and limit; array() returns the whole backing array either way.
     */
    public static byte[] intToLeBytes(int value) {

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(value);
        ((Buffer) b).flip();

        return b.array();
    }

    /**
     * Emits 16 bytes: the most significant 64 bits, then the least significant 64 bits, each high
     * byte first because DataOutputStream writes big-endian. bytesToUuid reads the same layout
     * back. Returns null only if a write throws.
     */
    public static byte[] uuidToLeBytes(UUID uuid) {
        long x1 = uuid.getMostSignificantBits();
        long x2 = uuid.getLeastSignificantBits();
        byte[] ret = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeLong(x1);
            dos.writeLong(x2);

            ret = baos.toByteArray();
        } catch (Exception ex) {
            AppLog.warn("[Utils] convert uuid to LE byte[] fail. " + ex);
        }

        return ret;
    }

    /**
     * Reads two big-endian longs, most significant half first, matching uuidToLeBytes. Fewer than
     * 16 bytes make readLong throw EOFException, which is logged and yields null; bytes past the
     * sixteenth are ignored. A null array throws from the ByteArrayInputStream constructor,
     * outside the try.
     */
    public static UUID bytesToUuid(byte[] bytes) {
        ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
        DataInputStream dos = null;
        UUID uuid = null;
        try {
            dos = new DataInputStream(baos);
            long x1 = dos.readLong();
            long x2 = dos.readLong();
            uuid = new UUID(x1, x2);
        } catch (Exception ex) {
            AppLog.warn("[Utils] convert LE byte[] to uuid fail. " + ex);
        }

        return uuid;
    }

    /**
     * Debug formatting: uppercase, comma-separated hex of at most the first 256 bytes, then the
     * full length. For example, {1, -1} gives "01,FF (len=2)", since %02X prints a negative byte
     * as its unsigned value.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "nuLL";
        }
        String result = "";
        // The single & works as a logical and here; both operands are side-effect free, so it
        // behaves like &&.
        for (int i = 0; i < bytes.length & i < 256; i++) {
            if (result.length() > 0) {
                result += ",";
            }
            result += String.format("%02X", bytes[i]);
        }
        result += " (len=" + bytes.length + ")";
        return result;
    }

    /**
     * Same format as bytesToHex but for ints, limited to the first 64 values. %02X applies to the
     * whole int, so 255 prints FF, 256 prints 100 and -1 prints FFFFFFFF.
     */
    public static String intsToHex(int[] values) {
        if (values == null) {
            return "getStringData: arr is null";
        }
        String result = "";
        for (int i = 0; i < values.length & i < 64; i++) {
            if (result.length() > 0) {
                result += ",";
            }
            result += String.format("%02X", values[i]);
        }
        result += " (len=" + values.length + ")";
        return result;
    }

    /**
     * Feeds the file to MD5 in 4096-byte chunks and returns the 32-character lowercase hex digest.
     * Returns an empty string when the file can't be opened or read.
     */
    public static String md5File(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try (FileInputStream fis = new FileInputStream(path)) {
                byte[] dataBytes = new byte[4096];

                int nread = 0;
                // read returns -1 at end of file, and the > 0 test ends the loop then.
                while ((nread = fis.read(dataBytes)) > 0)
                    md.update(dataBytes, 0, nread);
                byte[] mdbytes = md.digest();
                return toHexString(mdbytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5 of the string's bytes in the platform default charset, UTF-8 on Android, as 32 lowercase
     * hex characters. A null message throws inside the try, so the result is an empty string.
     */
    public static String md5(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            return toHexString(md.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static byte[] sha512(byte[] input) {
        return digest("SHA-512", input);
    }

    /**
     * Returns null when the algorithm name is not supported. A null input throws
     * NullPointerException from MessageDigest.digest, which is not caught.
     */
    public static byte[] digest(String algorithm, byte[] input) {

        MessageDigest messageDigest = null;
        byte[] digest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
            digest = messageDigest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static boolean isMp4File(String url) {
        // Uses getFileExtension, so a query string is ignored and case doesn't matter: "v.MP4?t=1"
        // counts as MP4. A null url throws.
        return getFileExtension(url).toLowerCase(Locale.getDefault()).equals(".mp4");
    }

    public static boolean isSameMonth(DateTime time1, DateTime time2) {
        // Compares year and month as each DateTime reports them in its own zone, so instants near
        // a month boundary can disagree when the arguments carry different zones.
        return time1.getYear() == time2.getYear() && time1.getMonthOfYear() == time2.getMonthOfYear();
    }

    /**
     * Held by getValidTokenOrLogout so only one thread at a time reads, refreshes or stores the
     * OAuth2 token.
     */
    private static final Object LOCK = new Object();

    public static int toTenths(float value) {
        // Subtracts one half before scaling to tenths and rounding half up: 2.0 gives 15, 1.26
        // gives 8 and 0.5 gives 0.
        return Math.round((value - 0.5f) * 10);
    }

    public static void fadeInView(View targetView) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(AppConfig.getInstance().getContext(), android.R.anim.fade_in);
        // setFillBefore(true) applies the animation's starting alpha before its first frame.
        fadeInAnimation.setFillBefore(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // Visibility is set first because a view that isn't visible doesn't draw, so the fade
        // would not be seen.
        targetView.setVisibility(View.VISIBLE);
        targetView.startAnimation(fadeInAnimation);
    }

    /**
     * Case-insensitive prefix test. It is false when matchString is longer than src, and a null
     * argument is caught and also gives false.
     */
    private static boolean startsWithIgnoreCase(String src, String matchString) {
        try {
            return src.regionMatches(true, 0, matchString, 0, matchString.length());
        } catch (Exception ex) {
            AppLog.debug("Utils startsWithIgnoreCase:" + ex + "," + getStackTrace(ex));
        }
        return false;
    }

    /**
     * Picks a translation from JSON shaped like {"List":[{"Lang":"zh-TW","Value":"..."}]}. The
     * first entry whose Lang is a case-insensitive prefix of the current locale tag wins. Without
     * a match, the value of the last en-us entry is used, or null if there is none. If the JSON
     * can't be parsed, the input string is returned unchanged.
     */
    public static String getLocalizedValue(String data) {
        String result = data;
        String def = null;
        boolean isMatch = false;
        // Locale.toString uses underscores, such as en_US; replacing them gives en-US so it can
        // match Lang tags.
        final String now = Locale.getDefault().toString().replace("_", "-");
        try {
            JSONObject jObj = new JSONObject(data);
            JSONArray langList = jObj.getJSONArray("List");
            for (int i = 0; i < langList.length(); ++i) {
                JSONObject jobj = langList.getJSONObject(i);
                String Lang = jobj.getString("Lang");
                String low_Lang = Lang != null ? Lang.toLowerCase() : "";
                // Because this is a prefix test, "zh" matches a zh-TW locale, and an earlier entry
                // shadows later, more specific ones.
                if (now.startsWith(Lang) || startsWithIgnoreCase(now, Lang)) {
                    result = jobj.getString("Value");
                    isMatch = true;
                    break;
                }
                if ("en-us".equals(low_Lang)) {
                    def = jobj.getString("Value");
                }
            }
            if (isMatch == false) {
                AppLog.debug("Utils getCurrentLocaleString: not match:" + now);
                result = def;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns the primary locale as a tag of at most five characters: en_US becomes en-US and
     * zh_TW_#Hant becomes zh-TW. A null context yields zh-TW. From Android N the first entry of
     * the locale list is used; before that, the single configuration locale.
     */
    public static String getLocaleTag(Context context) {
        String langTag = "zh-TW";
        if (context == null) {
            return langTag;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            langTag = context.getResources().getConfiguration().getLocales().get(0).toString().replace("_", "-");
        } else {
            langTag = context.getResources().getConfiguration().locale.toString().replace("_", "-");
        }
        return langTag.substring(0, Math.min(5, langTag.length()));
    }

    public static String getFileExtension(String url) {
        String fileExt = "";
        int lastDot = url.lastIndexOf(".");
        if (lastDot == -1) {
            return fileExt;
        }
        fileExt = url.substring(lastDot, url.length());
        int question = fileExt.indexOf("?");
        if (question != -1) {
            fileExt = fileExt.substring(0, question);
        }
        return fileExt;
    }

    /**
     * Loads imageUrl with Glide as an ARGB_8888 bitmap only when ScooterResourceProvider reports
     * an asset file resource for it. Otherwise, or when loading fails, defaultResId is shown. A
     * null view is ignored.
     */
    public static void loadImageInto(final ImageView imageView, final String imageUrl, final int defaultResId) {
        if (imageView == null) {
            return;
        }
        if (ScooterResourceProvider.hasAssetFileResource(imageUrl)) {
            BitmapRequestBuilder<UrlModel, Bitmap> imageLoader = Glide
                    .with(imageView.getContext())
                    .load(new UrlModel(imageUrl))
                    .asBitmap();
            imageLoader.format(DecodeFormat.PREFER_ARGB_8888);
            imageLoader.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    imageView.setImageResource(defaultResId);
                }

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        } else {
            imageView.setImageResource(defaultResId);
        }
    }

    /**
     * Deletes every row from each listed content provider table by passing a null selection. All
     * deletes share one try, so a failing delete skips the remaining tables.
     */
    public static void clearDatabase() {
        try {
            ContentResolver cr = AppConfig.getInstance().getContext().getContentResolver();

            cr.delete(PatternProvider.ThemeContract.CONTENT_URI, null, null);
            cr.delete(PatternProvider.ThemeItemContract.CONTENT_URI, null, null);
            cr.delete(SmartClientContract.VmContract.VM_URI, null, null);
            cr.delete(SmartClientContract.ScooterContract.SC_URI, null, null);
            cr.delete(SmartClientContract.CvmContract.CVM_URI, null, null);
            cr.delete(SmartClientContract.AdContract.CONTENT_URI, null, null);
            cr.delete(PatternProvider.BadgesContract.CONTENT_URI, null, null);
            cr.delete(SmartClientContract.BatteryCheckContract.BC_URI, null, null);
            cr.delete(SmartClientContract.DpRatingContract.DPRATING_URI, null, null);
            cr.delete(SmartClientContract.PhcContract.PHC_URI, null, null);
            cr.delete(SmartClientContract.TelemetryDataContract.MOUNT_DATA_URI, null, null);
            cr.delete(SmartClientContract.TelemetryDataContract.TEMP_DATA_URI, null, null);
            cr.delete(SmartClientContract.TelemetryDataContract.EFFICIENCY_DATA_URI, null, null);
            cr.delete(SmartClientContract.ScooterMessageContract.SCOOTER_MESSAGE_URI, null, null);

        } catch (Exception ex) {
            AppLog.warn("[Utils] removeDB. " + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Tears down all state for the current scooter. With oldScooter null it is a logout: the FCM
     * token is unregistered and every preference is cleared. Otherwise only per-scooter settings
     * are reset, so another scooter can be chosen. newScooter is used only to back up its
     * change-key info. The steps run in sequence on the calling thread and touch files, the
     * database and services.
     */
    public static void changeScooter(ScooterData oldScooter, String oldScooterMac, ScooterData newScooter) {
        Context context = AppConfig.getInstance().getContext();
        boolean doLogout = oldScooter == null;

        AppLog.tagged("Utils", "doChangeScooter + logout:" + doLogout + ", oldmac=" + oldScooterMac);

        App.getDIComponent().cacheHelper().clear();

        removeSurveyNotifications();
        // The old bond is removed by MAC address before the default scooter's data is reset below.
        if (oldScooterMac != null) {
            AppLog.tagged("Utils", "doChangeScooter + remove oldmac:" + oldScooterMac);
            BluetoothHelper.removeBondByAddress(oldScooterMac);
        }

        // The backup is taken before clearDataAndUnbind resets pairing data, so it reflects the
        // state before the reset.
        backupScooterInfo(newScooter);

        // BLE
        clearDataAndUnbind(false);

        // Clear theme.
        PatternsManager.getInstance().release();
        // Sends codes 1 and 2 to the binder, the same codes ensureDefaultBtSettings sends, then
        // stops the foreground service.
        ScooterServiceBinder.getInstance().notifyServer(1);
        ScooterServiceBinder.getInstance().notifyServer(2);
        ScooterServiceBinder.getInstance().stopForegroundService(context);
        // Stop service
        Intent clearIntent = new Intent(context, ScooterBTService.class);
        // The stop request reaches ScooterBTService as a start command carrying thread_stop=true,
        // not through stopService.
        clearIntent.putExtra("thread_stop", true);
        context.startService(clearIntent);

        clearDatabase();

        // Clear reservation
        Reservation resv = Reservation.fromPref();
        if (resv.hasData()) {
            resv.clearPref();
        }

        // Deletes every file under the app's files directory, the profile photo from
        // getProfilePhotoPath included; the directories themselves remain.
        deleteRecursively(context.getFilesDir());
        cancelAllNotifications();
        FotaManager.getInstance().clearData();

        TaskManager.getInstance().clear();

        WebApiCache.removeInstance();

        ScooterServiceBinder.getInstance().sendDisconnectIntent(context);

        ScooterResourceProvider.deleteAllResources();

        ErrorsMapping.getInstance().reset();

        AppConfig.getInstance().getContext().getSharedPreferences("DeviceSensor", Context.MODE_PRIVATE).edit().clear().apply();

        AnalyticsLogger.reset();

        // A logout clears all preferences. A scooter switch keeps the account and resets only the
        // scooter settings, pairing prompts, change-key failure time and parking location.
        if (doLogout) {
            // clean preference
            GoogleFirebaseMessagingService.unregisterFcmToken();
            new GoogleSignInManager().addListener(null);
            AppConfig.getInstance().cleanAllPreference();
        } else {
            AppConfig.getInstance().setScooterSettings(null);
            AppConfig.getInstance().setBtPairOverwritePoped(true);
            AppConfig.getInstance().setIgnoreBtPairing(false);
            AppConfig.getInstance().setChangeKeyFail(0L);
            ParkingCard.cleanParkingLocation();
        }

        AppConfig.getInstance().removeConfigObject(RidingStatistic.class);

        App.getDIComponent().provideScooterAbnormalRepository().clean();

        AppLog.tagged("Utils", "doChangeScooter -");
    }

    /**
     * Posts the work to the main looper and returns at once. The posted task does nothing when no
     * email and no old auth data are stored. Otherwise it runs changeScooter(null, null, ...) as a
     * logout and sends a local broadcast that navigates to the login page.
     */
    public static void logoutInUi(final FragmentActivity fragment) {
        AppLog.debug("doLogoutInUi+");
        Handler uiHandler = new Handler(AppConfig.getInstance().getContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isLogout = TextUtils.isEmpty(AppConfig.getInstance().getEmail()) && AppConfig.getInstance().getOldAuthData() == null;
                AppLog.debug("doLogoutInUi run + " + isLogout);
                if (!isLogout) {
                    changeScooter(null, null, AppConfig.getInstance().getDefScooter());
                    // Navigate fragment to login page
                    Intent intent = new Intent("com.galmetia.action.local.navigate_to_login_page");
                    LocalBroadcastManager.getInstance(AppConfig.getInstance().getContext()).sendBroadcast(intent);
                }

                AppLog.debug("doLogoutInUi run -");

            }
        });
        AppLog.debug("doLogoutInUi-");
    }

    /**
     * Same as getValidTokenOrLogout with no activity, so it must also be called off the main
     * thread.
     */
    public static OAuth2TokenData getValidToken() {
        return getValidTokenOrLogout(null);
    }

    /**
     * Returns a usable OAuth2 token, or null after starting a logout. If no token is stored, saved
     * old credentials are exchanged once for one. A missing token or an expired refresh token then
     * logs out, and an expired access token is refreshed. The main-thread check exists because the
     * web calls block. The whole sequence holds LOCK, so concurrent callers don't refresh the same
     * token twice.
     */
    public static OAuth2TokenData getValidTokenOrLogout(final FragmentActivity fragment) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getValidTokenOrDoLogout must not be called from the main thread.");
        }

        synchronized (LOCK) {
            WebApiClient ni = ((App) AppConfig.getInstance().getContext()).getWebApi();
            OAuth2TokenData oAuth2TokenData = AppConfig.getInstance().getOAuth2Token();
            if (oAuth2TokenData == null) {
                AuthData authData = AppConfig.getInstance().getOldAuthData();
                if (authData != null) {
                    AppLog.tagged("Utils", "getValidTokenOrDoLogout has old authData");
                    OAuth2InData outData = new OAuth2InData();
                    outData.setEmail(authData.getEmail());
                    outData.setPassword(authData.getPassword());
                    outData.setVersion("2.20.2.575.4002");
                    WebResult<OAuth2TokenData> result = ni.requestOAuth2Token(outData);
                    if (result != null) {
                        ErrorData error = result.getError();
                        // Only HTTP_SUCCESS stores the new token. Any other code leaves
                        // oAuth2TokenData null, which leads to the logout below.
                        if (error.getCode() == WebResult.HTTP_SUCCESS) {
                            OAuth2TokenData token = result.getData();
                            AppConfig.getInstance().setEmail(authData.getEmail());
                            AppConfig.getInstance().setOAuth2Data(token.toJson());
                            oAuth2TokenData = AppConfig.getInstance().getOAuth2Token();
                            // The old credentials are cleared after a successful exchange, so the
                            // exchange runs at most once per stored credential.
                            AppConfig.getInstance().clearAuthData();
                        } else {
                            AppLog.errorTagged("Utils", "getValidTokenOrDoLogout fail to use old authData error:" + error.getCode());
                        }
                    } else {
                        AppLog.errorTagged("Utils", "getValidTokenOrDoLogout fail to use old authData result is null");
                    }
                }
            }

            // Reached with null when there was neither a stored token nor a successful exchange.
            if (oAuth2TokenData == null) {
                AppLog.errorTagged("Utils", "getValidTokenOrDoLogout oAuth2TokenData is null 2");
                AnalyticsLogger.logAppLogout(AuthErrorType.TOKEN_INVALID);
                logoutInUi(fragment);
                return null;
            }

            // check refresh token expire?
            if (oAuth2TokenData.isRefreshTokenExpired()) {
                AppLog.errorTagged("Utils", "getValidTokenOrDoLogout refresh token is expired");
                // Token Expired
                AnalyticsLogger.logAppLogout(AuthErrorType.TOKEN_INVALID);
                logoutInUi(fragment);
                return null;
            }


            // check access token expire?
            if (oAuth2TokenData.isAccessTokenExpired()) {
                WebResult<OAuth2TokenData> webResult = ni.refreshOAuth2Token(oAuth2TokenData);
                final int code = webResult.getError().getCode();
                // A retryable code or code 4 from the refresh is treated as fatal and logs out.
                // Any other code keeps the current token and replaces it only when the response
                // carries new data.
                if (ni.isRetryableCode(code) || code == 4) {
                    AppLog.errorTagged("Utils", "getValidTokenOrDoLogout fatal to logout " + code);
                    logoutInUi(fragment);
                    return null;
                } else {
                    AppLog.errorTagged("Utils", "getValidTokenOrDoLogout refreshToken " + code);
                    if (webResult.getData() != null) {
                        oAuth2TokenData = webResult.getData();
                        // The refreshed token is persisted as JSON, so later calls read it from
                        // AppConfig.
                        AppConfig.getInstance().setOAuth2Data(oAuth2TokenData.toJson());
                    } else {
                        AppLog.errorTagged("Utils", "getValidTokenOrDoLogout result is null");
                    }
                }
            }
            return oAuth2TokenData;
        }
    }

    /**
     * Blocking HTTPS GET that reads the whole body, parses it as CamZoomLevel JSON and returns its
     * ClusterPoints. It must run off the main thread, where Android forbids network access. Any
     * failure returns null, including a plain http URL whose connection fails the cast.
     */
    public static ZoomLevelItem[] getZoomLevelItemList(String url) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {
                byte[] buffer = new byte[4096];
                StringBuilder json = new StringBuilder();
                int count;
                while ((count = in.read(buffer)) != -1) {
                    json.append(new String(buffer, 0, count));
                }
                return CamZoomLevel.fromJson(json.toString()).ClusterPoints;
            } finally {
                // disconnect runs after try-with-resources has closed the stream, whether parsing
                // succeeded or not.
                connection.disconnect();
            }
        } catch (Exception ex) {
            AppLog.warn("getZoomLevelItemList" + ex + "," + getStackTrace(ex));
            return null;
        }
    }

    /**
     * Restarts services through the binder: code 1 when isBtServiceRun is false, code 2 when
     * isBleServiceRun is false. Nothing is sent while Bluetooth is disabled or while the active
     * page is the connection wizard.
     */
    public static void ensureDefaultBtSettings() {

        if (BluetoothHelper.isBluetoothDisabled()) {
            return; // skip
        }

        boolean isOn = ScooterServiceBinder.getInstance().isBtServiceRun();
        boolean isBleOn = ScooterServiceBinder.getInstance().isBleServiceRun();

        HostedFragment activeHostedFragment = NaviUtils.getActivePage();
        // The exact class comparison means a subclass of ConnWizardFragment does not suppress the
        // restart.
        if (activeHostedFragment == null || activeHostedFragment.getClass() != ConnWizardFragment.class) {
            if (!isOn) {
                ScooterServiceBinder.getInstance().notifyServer(1);
            }
            if (!isBleOn) {
                ScooterServiceBinder.getInstance().notifyServer(2);
            }
        }
    }

    /**
     * Extracts _zipFile into _targetLocation with a 1 KB buffer, creating directory entries as
     * they are listed. Returns false on any IOException and true otherwise. Entries whose
     * canonical path falls outside the target folder are skipped silently.
     */
    public static boolean unzip(String _targetLocation, String _zipFile) {
        if (_targetLocation.substring(_targetLocation.length() - 1) != "/") {
            _targetLocation += "/";
        }

        try {
            try (FileInputStream fin = new FileInputStream(_zipFile);
                 ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin))) {

                ZipEntry ze = null;
                byte[] buffer = new byte[1024];
                // Every extracted path must start with the canonical target plus a separator; the
                // trailing separator stops a sibling such as /data/outX from matching /data/out.
                String targetPath = new File(_targetLocation).getCanonicalPath() + File.separator;
                while ((ze = zin.getNextEntry()) != null) {
                    String ze_name = ze.getName();
                    // Skip entries that would be written outside the target folder
                    if (!new File(_targetLocation + ze_name).getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        File unzipFile = new File(_targetLocation + ze_name);
                        unzipFile.mkdirs();
                        continue;
                    }

                    try (FileOutputStream out = new FileOutputStream(_targetLocation + ze_name)) {
                        int count;
                        // zin.read returns -1 at the end of the current entry, not of the archive,
                        // so this loop copies exactly one entry.
                        while ((count = zin.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        out.close();
                    }
                    zin.closeEntry();
                    AppLog.tagged("Utils", "unpackZip " + _targetLocation + ze_name);
                }
                zin.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the system Wi-Fi settings; NEW_TASK allows a non-activity context, and a null context
     * does nothing.
     */
    public static void openWifiSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static int dpToPx(float dp) {
        DisplayMetrics metrics = AppConfig.getInstance().getContext().getResources().getDisplayMetrics();
        // Converts with the app's display density and truncates: 10 dp at density 2.625 is 26.25,
        // returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static int getMidWord(UUID uuid) {
        // Bits 16 to 31 of the UUID's least significant half. With low bits ending in 0x00050007
        // this returns 5, and getLowWord returns 7.
        return (int) ((uuid.getLeastSignificantBits() >> 16) & 0xffffL);
    }

    public static int getLowWord(UUID uuid) {
        return (int) (uuid.getLeastSignificantBits() & 0xffffL);
    }

    /**
     * Returns null when the file can't be created. File.createTempFile still throws
     * IllegalArgumentException for a prefix shorter than three characters.
     */
    public static File createTempFileOrNull(File baseDir, String namePrefix, String ext) {
        File tempFile = null;
        try {
            tempFile = File.createTempFile(namePrefix, ext, baseDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    public static String getProfilePhotoPath(GetUserProfileOutData getUserProfileOutData) {
        // The path is filesDir/<MD5 of the stored email><extension of the photo URL>, so each
        // account has one photo file, and a change of extension changes the path.
        String encryptEmail = Utils.md5(AppConfig.getInstance().getEmail());
        return AppConfig.getInstance().getContext().getFilesDir().toString() + "/" + encryptEmail
                + Utils.getFileExtension(getUserProfileOutData.PhotoUrl);
    }

    public static void deleteOldProfilePhoto(GetUserProfileOutData getUserProfileOutData) {
        GetUserProfileOutData oldProfile = AppConfig.getInstance().getUserProfile();
        if (oldProfile == null) return;
        // The old photo is deleted only when PhotoUrl changed. Its path is built from the old
        // URL's extension, which may differ from the new one.
        if (!getUserProfileOutData.PhotoUrl.equals(oldProfile.PhotoUrl)) {
            File oldPhoto = new File(Utils.getProfilePhotoPath(oldProfile));
            if (oldPhoto.exists()) oldPhoto.delete();
        }
    }

    /**
     * Creates an empty file in the public Pictures directory whose name starts
     * JPEG_yyyyMMdd_HHmmss_, followed by createTempFile's random digits and the suffix .JPEG from
     * the enum name. Returns null if the file can't be created.
     */
    public static File createJpegFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return createTempFileOrNull(storageDir, imageFileName, "." + Bitmap.CompressFormat.JPEG.name());
    }

    /**
     * Iterative depth-first walk using LinkedList as a stack: files are deleted as found and
     * subdirectories are pushed for later. Directories, dir itself included, are left in place,
     * and failed deletes are ignored. The elapsed milliseconds are logged.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null) {
            return;
        }
        LinkedList<File> dirs = new LinkedList<>();
        dirs.add(dir);
        long startTime = SystemClock.elapsedRealtime();
        while (dirs.size() > 0) {
            // listFiles returns null for a non-directory or an unreadable directory, and that
            // entry is skipped.
            File[] files = dirs.pop().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        dirs.push(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        AppLog.warn("[Utils] deleteAll " + (SystemClock.elapsedRealtime() - startTime));
    }

    /**
     * Demo mode always reports a network. Otherwise the result is true only when an active network
     * exists and is connected; a null context gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        if (AppConfig.getInstance().isDemoMode()) {
            return true;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * True only when pairId equals this phone's getDeviceInfo string and AppConfig's change-key
     * result for scId is exactly 1. A null scId or pairId returns false at once.
     */
    public static boolean isPairIdEqualAndChangeKeyExist(UUID scId, String pairId) {
        if (scId == null) {
            AppLog.warn("Utils.isPairIdEqualAndChangeKeyExist:false (scId is null)" + scId + "," + pairId);
            return false;
        }
        if (pairId == null) {
            AppLog.warn("Utils.isPairIdEqualAndChangeKeyExist:false (pairId is null)" + scId + "," + pairId);
            return false;
        }
        // getDeviceInfo includes a hash of the registration id, so this phone id changes whenever
        // that id changes.
        String phoneId = getDeviceInfo();
        boolean isEqual;
        if (phoneId != null && phoneId.length() > 0 && pairId != null) {
            isEqual = phoneId.equals(pairId);
        } else {
            isEqual = false;
        }
        int changeKey = -1;
        if (isEqual) {
            changeKey = AppConfig.getInstance().getChangeKeyResult(scId);
            if (changeKey == 1) {
                AppLog.debug("Utils.isPairIdEqualAndChangeKeyExist:true scid=" + scId + ",isEql=" + isEqual + ",chkey=" + changeKey
                        + ",pariId=" + pairId + " phone=" + phoneId);
                return true;
            }
        }
        AppLog.debug("Utils.isPairIdEqualAndChangeKeyExist:false scid=" + scId + ",isEql=" + isEqual + ",chkey=" + changeKey
                + ",pariId=" + pairId + " phone=" + phoneId);
        return false;
    }

    /**
     * Builds a big-text notification and posts it through postNotification. _mask feeds
     * setDefaults, intentFlags go to the PendingIntent, and notificationFlag is OR'd into
     * Notification.flags after build. Failures are logged, not thrown.
     */
    public static void buildAndPostNotification(String _title, String _txt, int _mask, int _notificationId, Intent intent, int intentFlags, int notificationFlag, boolean setAutoCancel) {

        try {
            Context context = AppConfig.getInstance().getContext();

            Notification.Builder builder;
            // On Android O and later a notification needs a channel, so the builder names the
            // default one there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "galmetia_default_notify");
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setContentTitle(_title)
                    .setContentText(_txt)
                    .setSmallIcon(R.drawable.notificate_icon)
                    .setDefaults(_mask);

            if (setAutoCancel) {
                builder.setAutoCancel(true);
            }

            if (intent != null) {
                // The request code is the current time cast to int, so postings at different
                // milliseconds get distinct PendingIntents and don't overwrite each other's
                // extras.
                PendingIntent pIntent = PendingIntentUtil.getActivity(context, (int) System.currentTimeMillis(), intent, intentFlags);

                builder.setContentIntent(pIntent);
            }

            // BigTextStyle shows the full text when the notification is expanded, not just one
            // truncated line.
            builder.setStyle(new Notification.BigTextStyle().bigText(_txt));
            Notification notification = builder.build();

            if (notificationFlag != 0) {
                notification.flags |= notificationFlag;
            }

            postNotification(context, _notificationId, notification);
        } catch (Exception ex) {
            AppLog.error("showNotify():" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    public static void sendNotification(String _title, String _txt, int _mask, int _notificationId, Intent intent, int intentFlags, int notificationFlag) {
        // Posts without auto-cancel; any flags the caller needs go through notificationFlag.
        buildAndPostNotification(_title, _txt, _mask, _notificationId, intent, intentFlags, notificationFlag, false);
    }

    /**
     * Shows the notification with a channel for O devices
     * to make sure the notification works properly
     */
    public static void postNotification(Context context, int id, Notification notification) {
        NotificationHelper.getInstance().initChannels(context);
        NotificationHelper.getInstance().show(id, notification);
    }

    public static void openBatterySettings(FragmentActivity fragment) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // startActivity is called on the activity itself, so no NEW_TASK flag is needed.
        fragment.startActivity(intent);
    }

    public static void sendToMainActivity(String permission) {
        MainActivity mAct = AppConfig.getInstance().getMainActivity();
        // Without a registered MainActivity the permission toast is skipped.
        if (mAct != null) {
            mAct.showPermissionToast(permission);
        }
    }

    /**
     * Width of the default display in pixels from WindowManager; a null context gives 0.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Same as getScreenWidth, but returns heightPixels.
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6378137 m; multiplying
     * degrees by π/180 gives radians. Example: (0,0) to (0,1) gives a ≈ 7.615e-5 and c ≈ 0.017453,
     * so 6378.137 × 0.017453 ≈ 111.32 km.
     */
    public static double getDistanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        final int radius = 6378137; // meter
        double l1 = latitude1 * 0.017453292519943295;
        double l2 = latitude2 * 0.017453292519943295;

        double a = Math.pow(Math.sin((l2 - l1) / 2.0), 2.0)
                + Math.cos(l1) * Math.cos(l2)
                * Math.pow(Math.sin((longitude2 * 0.017453292519943295 - longitude1 * 0.017453292519943295) / 2.0), 2.0);
        // atan2(√a, √(1−a)) gives the central angle and stays well-conditioned for very small a.
        double c = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0;

        return radius / 1000.0 * c;
    }

    /**
     * Formats open hours as the title followed by time windows. A null list means not open today
     * and an empty list means 24 hours. Otherwise entries are open/close pairs:
     * [08:00,12:00,13:00,18:00] gives "<title> 08:00 - 12:00 & 13:00 - 18:00     ", trailing
     * spaces included. An odd-sized list throws IndexOutOfBoundsException.
     */
    public static String formatBusinessHours(ArrayList<String> list) {
        String title, text = "";
        Resources resources = AppConfig.getInstance().getContext().getResources();

        if (list == null) {
            title = resources.getString(R.string.available_time_title);
            text += resources.getString(R.string.available_time_not_open_today);
        } else if (list.size() == 0) {
            title = resources.getString(R.string.available_time_title);
            text = resources.getString(R.string.available_time_24h);
        } else {
            title = resources.getString(R.string.available_time_title);
            int size = list.size();
            for (int i = 0; size > i; i += 2) {
                if (i > 0) text += " & ";
                text += String.format("%s - %s", list.get(i), list.get(i + 1));
            }
        }
        return String.format("%s %s     ", title, text);
    }


    /**
     * Float degrees-to-radians factor used by toRadians.
     */
    private static float DEG_TO_RAD = 0.017453292F;

    public static final float toRadians(float degrees) {
        return degrees * DEG_TO_RAD;
    }

    /**
     * Blurs sourceBitMap into targetBitMap with ScriptIntrinsicBlur, only above API level 16;
     * older devices leave targetBitMap untouched. The RenderScript context and script are created
     * once and reused, and the allocations are rebuilt only when the source size differs from the
     * cached one. setRadius accepts values above 0 and up to 25; other values throw, and the
     * failure is only logged.
     */
    public static void blurBitmap(Context context, Bitmap sourceBitMap, Bitmap targetBitMap, int radius) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                if (renderScript == null) {
                    // The context passed on the first call creates the RenderScript instance kept
                    // for all later calls.
                    renderScript = RenderScript.create(context);
                    inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitMap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                    outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
                    blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                    cachedBitmapWidth = sourceBitMap.getWidth();
                    cachedBitmapHeight = sourceBitMap.getHeight();
                } else {
                    // Allocations are reused only for equal dimensions; a differently sized source
                    // gets a new input and output pair and updates the cached size.
                    if (cachedBitmapWidth == sourceBitMap.getWidth() && cachedBitmapHeight == sourceBitMap.getHeight()) {
                        inputAllocation.copyFrom(sourceBitMap);
                    } else {
                        inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitMap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
                        cachedBitmapWidth = sourceBitMap.getWidth();
                        cachedBitmapHeight = sourceBitMap.getHeight();
                    }
                }
                blurScript.setRadius(radius);
                blurScript.setInput(inputAllocation);
                blurScript.forEach(outputAllocation);
                // copyTo fills targetBitMap from an allocation typed after the source, so the
                // target needs the source's size and config.
                outputAllocation.copyTo(targetBitMap);
            } catch (Exception ex) {
                AppLog.warn("[Utils] fastblur fail. " + ex);
            }
        }
    }

    public static ApplicationComponent getDIComponent(Context context) {
        // context must be the App instance itself; any other Context makes this cast throw
        // ClassCastException. The component comes from the static App.getDIComponent.
        App app = (App) context;
        return App.getDIComponent();
    }

    /**
     * Blur cache shared by all blurBitmap calls; the two sizes record the dimensions of the
     * current allocations.
     */
    private static RenderScript renderScript = null;
    private static Allocation inputAllocation = null;
    private static Allocation outputAllocation = null;
    private static ScriptIntrinsicBlur blurScript = null;
    private static int cachedBitmapWidth = 0;
    private static int cachedBitmapHeight = 0;

    public static int getVersionCode(Context context) {
        try {
            // Returns the package's versionCode, or 0 if the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static void openPlayStore(Context context) {
        try {
            // Tries the market: URI first; when no app handles it, ActivityNotFoundException leads
            // to the web store page instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galmetia.smartclient"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galmetia.smartclient"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Cancels the reserve-battery worker's notification and the notification ids 0 to 14. Other
     * ids stay; removeSurveyNotifications cancels survey ids.
     */
    public static void cancelAllNotifications() {
        Context context = AppConfig.getInstance().getContext();
        ReserveBattNotiWorker.cancelNotification(context);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int nid = 0; nid < 15; nid++) {
            notificationManager.cancel(nid);
        }
    }

    /**
     * Maps the configured debug service host to 1 or 2 for the two recognised URLs, matched
     * exactly including the trailing slash, and to 0 for anything else. A null host throws
     * NullPointerException from the string switch.
     */
    public static int getServerType() {
        String type = "UtilsgetServerType()" + AppConfig.getInstance().getDebugServiceHost();
        AppLog.debug(type);
        type = AppConfig.getInstance().getDebugServiceHost();
        int serverType;
        switch (type) {
            case "https://api-pa.example/WebService/":
                serverType = 1;
                break;
            case "https://api-pro.example/WebService/":
                serverType = 2;
                break;
            default:
                serverType = 0;
                break;
        }
        return serverType;
    }

    /**
     * Grants read and write access on uri to every package whose activity resolves intent with
     * MATCH_DEFAULT_ONLY, so whichever one handles it can use the uri. revokeUriPermission removes
     * both grants again.
     */
    public static void grantUriPermissions(Context context, Intent intent, Uri uri) {
        if (context == null) {
            return;
        }
        List<ResolveInfo> cameraActivities =
                context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo activity : cameraActivities) {
            context.grantUriPermission(activity.activityInfo.packageName,
                    uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public static void revokeUriPermission(Context context, Uri uri) {
        if (context == null) {
            return;
        }
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Null open hours mean closed and an empty list means open all day. Otherwise the location is
     * open when the current time lies inside any open/close pair, both ends inclusive. Times
     * compare as zero-padded HH:mm strings, where text order equals clock order. Example with
     * [09:00,12:00,13:00,18:00]: 12:00 is open, 12:30 closed and 13:00 open.
     */
    public static boolean isBusinessOpen(MapLocation entry) {
        boolean open = true;

        final ArrayList<String> list = entry.getOpenHours();
        if (list == null) {
            open = false;
            AppLog.tagged("Utils", "checkBusinessHour: " + entry.getName() + " closed...");
        } else {
            final int size = list.size();
            if (size != 0) {
                open = false;
                // HH gives the device's local time in 24-hour form, matching the stored HH:mm
                // values.
                final String now = DateFormat.format("HH:mm", new Date()).toString();
                for (int i = 0; size > i; i += 2) {
                    final String open_time = list.get(i);
                    final String close_time = list.get(i + 1);
                    if (now.compareTo(open_time) >= 0 && now.compareTo(close_time) <= 0) {
                        open = true;
                        break;
                    }
                }
                AppLog.tagged("Utils", "checkBusinessHour: " + entry.getName() + " open: " + open);
            } else {
                AppLog.tagged("Utils", "checkBusinessHour: " + entry.getName() + " 24Hr...");
            }
        }
        return open;
    }

    /**
     * Before the first opening it returns that opening. Otherwise it looks for the gap the current
     * time falls in and returns the opening that ends it; past the last window it returns the
     * first opening again. Example with [09:00,12:00,13:00,18:00]: 08:00 gives 09:00, 12:30 gives
     * 13:00 and 19:00 gives 09:00.
     */
    private static String getNextOpenTime(ArrayList<String> list) {
        final int size = list.size();
        final String now = DateFormat.format("HH:mm", new Date()).toString();

        // first time today
        if (now.compareTo(list.get(0)) < 0) {
            return list.get(0);
        }

        // Starting at index 1 pairs list[i], a closing time, with list[i+1], the next opening, so
        // the value returned is when the current gap ends.
        for (int i = 1; size - 1 > i; i += 2) {
            final String open_time = list.get(i);
            final String close_time = list.get(i + 1);
            if (now.compareTo(open_time) >= 0 && now.compareTo(close_time) <= 0) {
                return close_time;
            }
        }

        return list.get(0);
    }

    /**
     * Builds the coloured closed label followed by "/ <opens> <time>" from getNextOpenTime. Null
     * or empty hours give only the not-open-today text, and a null entry gives an empty builder.
     */
    public static TextSpanBuilder buildClosedHourText(MapLocation entry) {
        TextSpanBuilder text = new TextSpanBuilder();

        if (entry == null) return text;

        Resources resources = AppConfig.getInstance().getContext().getResources();

        final ArrayList<String> list = entry.getOpenHours();
        if (list == null || list.size() == 0) {
            text.appendSpanFromEnd(resources.getString(R.string.available_time_not_open_today));
        } else {
            text.appendSpanFromEnd(resources.getString(R.string.available_time_title_close), new ForegroundColorSpan(resources.getColor(R.color.map_business_hour_close)));
            final String time = String.format("/ %s %s", resources.getString(R.string.available_time_opens), getNextOpenTime(list));
            text.appendSpanFromEnd(time);
        }

        return text;
    }

    /**
     * States 98, 99 and 100 replace the hours: 98 shows the maintenance text, and 99 and 100 the
     * coming-soon text. Otherwise the hours are formatted as in formatBusinessHours and prefixed
     * by the open title when isBusinessOpen is true, or by the coloured closed label and the
     * open-at title when it is false.
     */
    public static TextSpanBuilder buildBusinessHourText(MapLocation entry) {
        TextSpanBuilder text = new TextSpanBuilder();

        if (entry == null) return text;

        Resources resources = AppConfig.getInstance().getContext().getResources();

        if (entry.getState() == 99 || entry.getState() == 98 || entry.getState() == 100) {
            if (entry.getState() == 98) {
                text.appendSpanFromEnd(resources.getString(R.string.gostation_status_under_maintenance));
            } else {
                text.appendSpanFromEnd(resources.getString(R.string.vm_coming_soon));
            }
        } else {

            Resources res = AppConfig.getInstance().getContext().getResources();
            final ArrayList<String> list = entry.getOpenHours();
            String hours = "";
            if (list == null) {
                hours = res.getString(R.string.available_time_not_open_today);
                text.appendSpanFromEnd(hours);
            } else {
                final int size = list.size();
                if (size == 0) {
                    hours = res.getString(R.string.available_time_24h);
                } else {
                    for (int i = 0; size > i; i += 2) {
                        if (i > 0) hours += " & ";
                        hours += String.format("%s - %s", list.get(i), list.get(i + 1));
                    }
                }

                // isBusinessOpen reads the entry's hours again with the same null and empty rules,
                // so an empty list shows as open 24 hours.
                if (isBusinessOpen(entry)) {
                    hours = String.format("%s %s     ", res.getString(R.string.available_time_title_open), hours);
                    text.appendSpanFromEnd(hours);
                } else {
                    text.appendSpanFromEnd(res.getString(R.string.available_time_title_close), new ForegroundColorSpan(resources.getColor(R.color.map_business_hour_close)));
                    hours = String.format("/ %s %s     ", res.getString(R.string.available_time_title_close_open_at), hours);
                    text.appendSpanFromEnd(hours);
                }
            }
        }
        return text;
    }

    /**
     * Keeps pairing info only for scooters named in plateList. Their ids go to
     * AppConfig.filterParInfo, and each entry it returns is unbonded from the phone by MAC. A null
     * list is logged and skipped, and any exception is caught and logged.
     */
    public static void filterParkingInfo(PlateData[] plateList) {
        try {
            if (plateList == null) {
                AppLog.error("[Utils] filterParInfo:skip (plateList is null)");
                return;
            }
            AppLog.debug("Utils filterParInfo+");
            ArrayList<UUID> keepList = new ArrayList<UUID>();
            for (int i = 0; i < plateList.length; ++i) {
                keepList.add(plateList[i].ScooterId);
            }

            UUID[] keepArray = keepList.toArray(new UUID[plateList.length]);
            AppLog.debug("[Utils] filterParInfo+" + Arrays.toString(keepArray));
            removeBondedScooters(AppConfig.getInstance().filterParInfo(keepArray));
        } catch (Exception ex) {
            AppLog.error("[Utils] filterParInfo+" + ex + "," + getStackTrace(ex));
        }
    }

    /**
     * Removes the Bluetooth bond for each returned entry whose MAC is still paired. Null or empty
     * maps, or Bluetooth being disabled, skip the work. A failure on one entry ends the loop and
     * is logged.
     */
    private static void removeBondedScooters(ConcurrentHashMap<String, ScooterKeyData> removedData) {
        try {
            if (removedData == null) {
                AppLog.debug("[Utils] removeBondedScooter-skip (removedData is null)");
                return;
            }
            if (removedData.size() == 0) {
                AppLog.debug("[Utils] removeBondedScooter-skip (removedData is 0)");
                return;
            }
            if (BluetoothHelper.isBluetoothDisabled()) {
                AppLog.debug("[Utils] removeBondedScooter-skip (isOff is true)" + removedData.size());
                return;
            }
            AppLog.debug("[Utils] removeBondedScooter+" + removedData.size());
            for (Map.Entry<String, ScooterKeyData> entry : removedData.entrySet()) {
                ScooterKeyData sKey = entry.getValue();
                if (BluetoothHelper.isPaired(sKey.mc)) {
                    BluetoothHelper.removeBondByAddress(sKey.mc);
                }
            }
            AppLog.debug("[Utils] removeBondedScooter-");
        } catch (Exception ex) {
            AppLog.error("[Utils] removeBondedScooter+" + ex + "," + getStackTrace(ex));
        }
    }

    public static void startSelectScooterActivity() {
        try {
            Intent intent = new Intent(AppConfig.getInstance().getContext(), SelectScooterActivity.class);
            // SINGLE_TOP reuses an instance already at the top; NEW_TASK is required because the
            // start uses the app context, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.getInstance().getContext().startActivity(intent);

        } catch (Exception ex) {
            AppLog.tagged("Utils", "startSelectScooterActivity:" + ex + "," + getStackTrace(ex));
        }
    }

    /**
     * Cancels each stored survey id's String.hashCode as a notification id, then stores an empty
     * list. If anything throws first, such as on a null list, the stored list is left as it was.
     */
    public static void removeSurveyNotifications() {
        try {
            String[] idList = AppConfig.getInstance().getSurveyHashList();
            for (int i = 0; i < idList.length; ++i) {
                AppLog.debug("removeSurvey:" + idList[i] + "," + idList[i].hashCode());
                cancelNotification(idList[i].hashCode());
            }
            AppConfig.getInstance().setSurveyHashList(new String[0]);

        } catch (Exception ex) {
            AppLog.debug("removeSurvey:" + ex + "," + getStackTrace(ex));
        }
    }

    /**
     * Builds "brand,manufacturer,device,model,hash" with each Build field cut to 13 characters and
     * a tail of the MD5 of the registration id appended, keeping the whole string at most 64
     * characters. Null Build fields become empty strings.
     */
    public static String getDeviceInfo() {
        String sBrand = Build.BRAND;
        String sVendor = Build.MANUFACTURER;
        String sDevice = Build.DEVICE;
        String sModel = Build.MODEL;

        if (sBrand == null) {
            sBrand = "";
        }
        if (sVendor == null) {
            sVendor = "";
        }
        if (sDevice == null) {
            sDevice = "";
        }

        if (sModel == null) {
            sModel = "";
        }

        sBrand.replace(",", " ");
        sVendor.replace(",", " ");
        sDevice.replace(",", " ");
        sModel.replace(",", " ");

        if (sBrand.length() > 13) {
            sBrand = sBrand.substring(0, 13);
        }
        if (sVendor.length() > 13) {
            sVendor = sVendor.substring(0, 13);
        }
        if (sDevice.length() > 13) {
            sDevice = sDevice.substring(0, 13);
        }
        if (sModel.length() > 13) {
            sModel = sModel.substring(0, 13);
        }

        String devInfo = String.format("%s,%s,%s,%s", sBrand, sVendor, sDevice, sModel);
        String fcmId = Utils.md5(AppConfig.getInstance().getGcmRegistrationId());
        int fcmIndMaxletLen = fcmId.length();
        if (fcmIndMaxletLen > 0) {
            // Check if my first string length will be longer than maximum length
            int RemainLength = (63 - devInfo.length());
            // The four fields and three commas take at most 55 characters, so 63 minus that leaves
            // at least 8, never a negative count, capped at the 32-character hash. Example: a
            // 40-character prefix leaves 23, the last 23 hex characters are kept, and the result
            // has 40 + 1 + 23 = 64 characters.
            if (RemainLength > fcmIndMaxletLen) {
                RemainLength = fcmIndMaxletLen;
            }

            fcmId = fcmId.substring(fcmIndMaxletLen - RemainLength, fcmIndMaxletLen);
        }
        devInfo = String.format("%s,%s,%s,%s,%s"
                , sBrand, sVendor, sDevice, sModel, fcmId);
        return devInfo;
    }

    public static void cancelNotification(final int _nid_type) {
        try {
            Context context = AppConfig.getInstance().getContext();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(_nid_type);
        } catch (Exception ex) {
            AppLog.error("removeNotify():" + ex + "," + getStackTrace(ex));
        }
    }

    public static boolean isXmasEnabled() {
        // The debug flag forces true; otherwise the cached holiday data's Xmas state decides, and
        // missing data means false.
        if (AppConfig.getInstance().isDebugEnableXmas()) {
            return true;
        }

        GetHolidayOutData holidayOutData = AppConfig.getInstance().getJsonObject(GetHolidayOutData.class);
        if (holidayOutData != null && holidayOutData.getXmas() != null) {
            AppLog.tagged("Utils", "is Xmas ? " + holidayOutData.getXmas().isStateEnable());
            return holidayOutData.getXmas().isStateEnable();
        } else {
            return false;
        }
    }

    /**
     * Relative age of updateTime in the default zone. Under 60 seconds is "now", under 60 minutes
     * "N minutes ago", under 24 hours "N hours ago" and under 8 days "yesterday" or "N days ago";
     * anything older is a yyyy/M/d date. Units count whole periods, so 119 seconds is one minute.
     * A null time or any failure gives an empty string.
     */
    public static String formatTimeAgo(DateTime updateTime) {
        if (updateTime == null) {
            return "";
        }

        try {
            AbstractInstant update = updateTime.toDateTime(DateTimeZone.getDefault());
            AbstractInstant now = new DateTime();
            Context app = AppConfig.getInstance().getContext();
            Resources rsc = app.getResources();

            // A time in the future gives negative counts and lands in the first branch.
            int sec = Seconds.secondsBetween(update, now).getSeconds();
            int min = Minutes.minutesBetween(update, now).getMinutes();
            int hr = Hours.hoursBetween(update, now).getHours();
            int days = Days.daysBetween(update, now).getDays();

            String timeAgoString = "";
            if (sec < 60) {
                timeAgoString = rsc.getString(R.string.parking_now);
            } else if (min < 60) {
                if (min == 1) {
                    timeAgoString = rsc.getString(R.string.parking_minute_ago);
                } else {
                    timeAgoString = String.format(Locale.getDefault(), "%d %s", min, rsc.getString(R.string.parking_minutes_ago));
                }

            } else if (hr < 24) {
                if (hr == 1) {
                    timeAgoString = rsc.getString(R.string.parking_hour_ago);
                } else {
                    timeAgoString = String.format(Locale.getDefault(), "%d %s", hr, rsc.getString(R.string.parking_hours_ago));
                }

            } else if (days < 8) {
                if (days == 1) {
                    timeAgoString = rsc.getString(R.string.parking_yesterday);
                } else {
                    timeAgoString = String.format(Locale.getDefault(), "%d %s", days, rsc.getString(R.string.ndaysago));
                }
            } else {
                // SimpleDateFormat formats in the default zone, the same zone update was converted
                // to above, so the date shown is local.
                timeAgoString = (new SimpleDateFormat("yyyy/M/d").format(update.toDate()));
            }
            return timeAgoString;
        } catch (Exception e) {
            AppLog.warn("[Utils] formatUTCTimestampToLocalTime fail. " + e);
        }

        return "";
    }

    public static void showResNotification(int resId, int notify_id) {
        try {
            Context context = AppConfig.getInstance().getContext();
            // Notification.FLAG_AUTO_CANCEL goes in through the priority parameter of
            // showNotificationWithPriority.
            showNotificationWithPriority(
                    context.getString(R.string.notification_title),
                    context.getString(resId), notify_id, Notification.FLAG_AUTO_CANCEL);
        } catch (Exception ex) {
            AppLog.error("showNotify():" + ex + "," + getStackTrace(ex));
        }
    }

    /**
     * The click opens MainActivity with SINGLE_TOP. A non-zero page is passed as the switchPage
     * extra, and 0 leaves the extra out.
     */
    public static void showMainNotification(int resId, int notify_id, int page) {
        try {
            Context context = AppConfig.getInstance().getContext();
            String title = context.getString(R.string.notification_title);
            String msg = context.getString(resId);

            Intent intent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (page != 0) {
                intent.putExtra("switchPage", page);
            }
            // FLAG_UPDATE_CURRENT makes the PendingIntent carry this call's extras, and 24 is OR'd
            // into Notification.flags.
            Utils.showNotificationWithIntent(title, msg, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT, 24);
        } catch (Exception ex) {
            AppLog.error("showNotify():" + ex + "," + getStackTrace(ex));
        }
    }

    public static void showAppNotification(String title, String msg, int _notify_id) {
        try {
            Intent intent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Utils.showNotificationWithIntent(title, msg, _notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT, 24);
        } catch (Exception ex) {
            AppLog.error("showNotify():" + ex + "," + getStackTrace(ex));
        }
    }

    public static void showUrlNotification(String title, String msg, String url, int _notify_id) {
        // Wraps the fields in NotificationData and posts them through showNotificationWithUrl.
        showNotificationWithUrl(NotificationData.builder()
                .setTitle(title)
                .setMessage(msg)
                .setUrl(url)
                .build(), _notify_id);
    }

    public static void showNotificationWithIntent(String title, String msg, int _notify_id, Intent intent, int pIntentFlag, int notificationFlag) {
        // DEFAULT_ALL turns on the default sound, vibration and lights for the notification.
        Utils.sendNotification(title, msg, Notification.DEFAULT_ALL, _notify_id, intent, pIntentFlag, notificationFlag);
    }

    public static void showNotification(int resId, int notify_id) {
        try {
            Context context = AppConfig.getInstance().getContext();
            String title = context.getString(R.string.notification_title);
            String msg = context.getString(resId);
            Utils.showAppNotification(title, msg, notify_id);
        } catch (Exception ex) {
            AppLog.error("showNotify():" + ex + "," + getStackTrace(ex));
        }
    }

    /**
     * priority reaches buildAndPostNotification as notificationFlag, so it is OR'd into
     * Notification.flags rather than set as a notification priority.
     */
    public static void showNotificationWithPriority(String title, String msg, int notify_id, int priority) {
        try {
            Intent intent;
            intent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Utils.showNotificationWithIntent(title, msg, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT, priority);
        } catch (Exception ex) {
            AppLog.error("showNotify():" + ex + "," + getStackTrace(ex));
        }
    }

    /**
     * Posts an auto-cancelling notification whose click opens OpenUrlActivity, with the URL as
     * intent data and TrackUrl as an extra when present. PendingIntents match on action, component
     * and data, so notifications with the same URL share one, and FLAG_UPDATE_CURRENT gives it the
     * latest TrackUrl.
     */
    public static void showNotificationWithUrl(NotificationData data, int _notify_id) {
        try {
            Context context = AppConfig.getInstance().getContext();

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "galmetia_default_notify");
            } else {
                builder = new Notification.Builder(context);
            }

            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.notificate_icon);
            builder.setContentTitle(data.getTitle());
            builder.setContentText(data.getMessage());
            builder.setStyle(new Notification.BigTextStyle().bigText(data.getMessage()));

            Intent intent = new Intent(context, com.galmetia.smartclient.message.fcm.OpenUrlActivity.class).setAction(com.galmetia.smartclient.message.fcm.OpenUrlActivity.notificationClickAction);
            if (data.getUrl() != null) {
                intent.setData(Uri.parse(data.getUrl()));
            }
            if (data.getTrackUrl() != null) {
                intent.putExtra("TrackUrl", data.getTrackUrl());
            }

            PendingIntent pIntent = PendingIntentUtil.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            postNotification(context, _notify_id, notification);
        } catch (Exception ex) {
            AppLog.error("showNotifyUrl():" + ex + "," + getStackTrace(ex));
        }

    }


    /**
     * Returns the printed stack trace as a string, or null for a null throwable. Exceptions and
     * Errors raised while printing are caught as well and also give null.
     */
    public static String getStackTrace(Throwable e) {
        String stacktrace = null;
        if (e == null)
            return stacktrace;
        try {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            stacktrace = errors.toString();
        } catch (Exception ex) {
            AppLog.error("EncryptMgr:getStackTrace:" + ex);
            ex.printStackTrace();
        } catch (Error err) {
            AppLog.error("EncryptMgr:getStackTrace:" + err);
            err.printStackTrace();
        }
        return stacktrace;
    }

    /**
     * Unboxes in iteration order; a null element throws NullPointerException.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list) {
            ret[i++] = e.intValue();
        }
        return ret;
    }

    /**
     * Opens the app's notification settings on Lollipop and later, filling both the older
     * app_package and app_uid extras and EXTRA_APP_PACKAGE. Returns true in every case, including
     * below Lollipop, where nothing opens.
     */
    public static boolean openNotificationSettings() {

        Context context = AppConfig.getInstance().getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.galmetia.smartclient");
            context.startActivity(intent);
        }
        return true;
    }

    public static boolean isNotificationEnabled() {
        try {
            // Whether the user allows notifications for the app; an exception or Error while
            // checking gives false.
            return NotificationManagerCompat.from(AppConfig.getInstance().getContext()).areNotificationsEnabled();
        } catch (Exception ex) {
            AppLog.error("isNotificationEnable():" + ex + "," + getStackTrace(ex));
        } catch (Error err) {
            AppLog.error("isNotificationEnable.er():" + err + "," + getStackTrace(err));
        }
        return false;
    }

    // The names below are the ones the callers use; each goes to the member above that does the
    // same work.

    public static String intArrayToHex(int[] values) {
        return intsToHex(values);
    }

    public static String getStackTraceString(Throwable e) {
        return getStackTrace(e);
    }

    /**
     * The phone's pair id is its device info.
     */
    public static String getPairId() {
        return getDeviceInfo();
    }

    public static String generatePairId() {
        return getDeviceInfo();
    }

    public static boolean isPairIdValid(UUID scId, String pairId) {
        return isPairIdEqualAndChangeKeyExist(scId, pairId);
    }

    public static boolean isPaired(UUID scId, String pairId) {
        return isPairIdEqualAndChangeKeyExist(scId, pairId);
    }

    public static byte[] getRevUuidData(UUID uuid) {
        // Same 16-byte layout as uuidToLeBytes, most significant half first.
        return uuidToLeBytes(uuid);
    }

    public static ZoomLevelItem[] fetchZoomLevelItems(String url) {
        return getZoomLevelItemList(url);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOpening(MapLocation entry) {
        return isBusinessOpen(entry);
    }

    public static void logout(FragmentActivity activity) {
        logoutInUi(activity);
    }

    public static ApplicationComponent getApiClient(Context context) {
        // Returns the application's DI component; context must be the App instance.
        return getDIComponent(context);
    }

    /**
     * Minor ids (the low word) of the features whose category (the middle word) is majorId, in
     * the order given. None for a null list.
     */
    public static List<Integer> collectMinorIds(int majorId, UUID[] features) {
        // Repeated low words are kept here, while getBackupList drops them.
        List<Integer> ids = new ArrayList<>();
        if (features != null) {
            for (UUID feature : features) {
                if (getMidWord(feature) == majorId) {
                    ids.add(getLowWord(feature));
                }
            }
        }
        return ids;
    }
}
