/*
 * Exercises the web API client's login, token handling and account-wide calls against the
 * replacement service. Each test runs a task or a direct web API call and then checks the stored
 * configuration, the error code or the returned data. Several tests age the stored OAuth2 token by
 * rewriting the ExpiredTime or RefreshToken in its stored JSON, which drives the refresh path
 * behind token() and the tasks. A logout is seen through a local broadcast receiver that records
 * each request to open the login page.
 */
package com.galmetia.smartclient.cache;

import static com.galmetia.smartclient.cache.WebServiceTestSupport.BX_SCOOTER;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.EMAIL;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.PASSWORD;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.login;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.offMainThread;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.token;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.webApi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.AppEulaVerifyTask;
import com.galmetia.smartclient.task.GetScooterListTask;
import com.galmetia.smartclient.task.GetSettingsTask;
import com.galmetia.smartclient.task.LoginTask;
import com.galmetia.smartclient.task.RefreshScooterTask;
import com.galmetia.smartclient.task.WebApiTask;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyOutData;
import com.galmetia.smartclient.webapi.model.AuthData;
import com.galmetia.smartclient.webapi.model.GetAppForceUpdateOutData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.GetWalletOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.TokenData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.ReplacementServer;

/** Login, tokens and account-wide calls of the web API client, against the replacement service. */
@RunWith(RobolectricTestRunner.class)
public class WebApiAccountTest {

    @Before
    public void setUp() {
        // Runs before every test so that tasks and direct calls reach the replacement service;
        // logging in is left to each test, since some check behaviour without a fresh login.
        WebServiceTestSupport.pointAppAtServer();
    }

    @Test
    public void loginThenListsTheAccountsPlates() {
        OAuth2TokenData token = login();
        assertFalse(token.isAccessTokenExpired());
        assertFalse(token.isRefreshTokenExpired());

        // The task reports through this Outcome, whose await the test uses to get the task's data
        // or error.
        WebServiceTestSupport.Outcome plates = new WebServiceTestSupport.Outcome();
        new RefreshScooterTask(App.getDIComponent(), plates).execute();
        PlateData[] list = (PlateData[]) plates.await().succeeded().data;
        // The seed account holds two plates, and the Bx comes first.
        assertEquals(2, list.length);
        assertEquals("EAA-1234", list[0].Plate);
        assertEquals(BX_SCOOTER, list[0].ScooterId);
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() {
        WebServiceTestSupport.Outcome wrong = new WebServiceTestSupport.Outcome();
        // The password goes as a SHA-512 hash of its bytes, as a real login sends it; a wrong
        // password is refused with code 3, an unknown e-mail with code 2.
        new LoginTask(App.getDIComponent(),
                LoginTask.LoginParams.of(EMAIL, Utils.sha512("guess".getBytes(StandardCharsets.UTF_8))), wrong)
                .executeWithoutToken();
        assertEquals(3, wrong.await().error.getCode());

        WebServiceTestSupport.Outcome unknown = new WebServiceTestSupport.Outcome();
        new LoginTask(App.getDIComponent(),
                LoginTask.LoginParams.of("nobody@example.com", Utils.sha512("x".getBytes(StandardCharsets.UTF_8))), unknown)
                .executeWithoutToken();
        assertEquals(2, unknown.await().error.getCode());
        // Code 2 also counts as retryable for the client.
        assertTrue(webApi().isRetryableCode(2));
    }

    @Test
    public void expiredAccessTokenIsRefreshedBeforeACall() {
        OAuth2TokenData token = login();
        // The stored access token has run out (the 3-minute margin counts too).
        JsonObject stored = JsonParser.parseString(token.toJson()).getAsJsonObject();
        // With the expiry one minute ahead and a 3-minute margin, the token is treated as already
        // expired, so the next token() call has to refresh it.
        stored.addProperty("ExpiredTime", DateTime.now(DateTimeZone.UTC).plusMinutes(1).toString());
        AppConfig.getInstance().setOAuth2Data(stored.toString());

        // token() trades the stored refresh token for a new pair: the new access token bytes
        // differ from the old, and the stored token no longer counts as expired.
        TokenData fresh = token();
        assertNotNull(fresh);
        assertFalse(java.util.Arrays.equals(token.getAccessTokenData().getToken(), fresh.getToken()));
        assertFalse(AppConfig.getInstance().getOAuth2Token().isAccessTokenExpired());

    }

    @Test
    public void profileAndWalletOfTheAccount() {
        login();
        WebServiceTestSupport.Outcome profile = new WebServiceTestSupport.Outcome();
        new GetScooterListTask(App.getDIComponent(), profile).execute();
        assertEquals("Rider One", ((GetUserProfileOutData) profile.await().succeeded().data).NickName);

        // The wallet is read through a direct blocking web API call run by offMainThread rather
        // than through a task.
        GetWalletOutData wallet = offMainThread(() -> webApi().getWallet(token())).getData();
        assertEquals(320, wallet.PointBalance);
        assertEquals(1, wallet.CardInfo.length);
    }

    @Test
    public void eulaIsFetchedThenAccepted() {
        login();
        offMainThread(() -> {
            // checkEulaData stores the server's EULA answer in the configuration, where the test
            // reads it back.
            AppEulaVerifyTask.checkEulaData(token());
            return null;
        });
        AppEulaVerifyOutData stored = AppEulaVerifyOutData.fromJson(AppConfig.getInstance().getEulaAcceptData());
        assertEquals("3", stored.Version);
        assertFalse(stored.UserAccepted);

        // The acceptance sends the stored EULA id and version through WebApiTask; a later
        // verifyAppEula call then reports the rider as having accepted.
        WebApiTask.WebApiParams params = new WebApiTask.WebApiParams();
        params.key = stored.AppEulaId;
        params.value = stored.Version;
        WebServiceTestSupport.Outcome accept = new WebServiceTestSupport.Outcome();
        new WebApiTask(App.getDIComponent(), params, accept).execute();
        accept.await().succeeded();

        assertTrue(offMainThread(() -> webApi().verifyAppEula(token())).getData().UserAccepted);
    }

    @Test
    public void forceUpdateReportsTheLatestBuild() {
        login();
        WebServiceTestSupport.Outcome update = new WebServiceTestSupport.Outcome();
        new GetSettingsTask(App.getDIComponent(), update).execute();
        GetAppForceUpdateOutData data = (GetAppForceUpdateOutData) update.await().succeeded().data;
        assertEquals(14002, data.BuildNumber);
        assertEquals(0, data.Rule);
    }

    @Test
    public void refreshTokenTheServerCallsInvalidSendsTheRiderToTheLoginPage() {
        OAuth2TokenData token = login();
        AppConfig.getInstance().setEmail(EMAIL);
        JsonObject stored = JsonParser.parseString(token.toJson()).getAsJsonObject();
        // An access token one minute past its expiry forces a refresh on the next call.
        stored.addProperty("ExpiredTime", DateTime.now(DateTimeZone.UTC).minusMinutes(1).toString());
        AppConfig.getInstance().setOAuth2Data(stored.toString());
        // The service restarts from its seed: it knows the refresh token no more.
        ReplacementServer.reset();
        // The receiver is registered before the task runs, so the logout's broadcast cannot be
        // missed.
        List<Intent> navigations = loginPageRequests();

        // The task fails with code 6 (no token), unless the logout's TaskManager.clear cancels it first.
        new RefreshScooterTask(App.getDIComponent(), new WebServiceTestSupport.Outcome()).execute();
        // The logout arrives through the main looper, so the loop keeps idling it until a
        // navigation shows up or 20 seconds have passed.
        long end = System.currentTimeMillis() + 20000;
        while (navigations.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one navigation, and the logout has cleared both the stored token and the e-mail.
        assertEquals(1, navigations.size());
        assertNull(AppConfig.getInstance().getOAuth2Token());
        assertTrue(android.text.TextUtils.isEmpty(AppConfig.getInstance().getEmail()));
    }

    @Test
    public void refreshThatCannotReachTheServiceKeepsTheSessionButAnExpiredRefreshTokenEndsIt() {
        OAuth2TokenData token = login();
        AppConfig.getInstance().setEmail(EMAIL);
        JsonObject stored = JsonParser.parseString(token.toJson()).getAsJsonObject();
        stored.addProperty("ExpiredTime", DateTime.now(DateTimeZone.UTC).minusMinutes(1).toString());
        AppConfig.getInstance().setOAuth2Data(stored.toString());
        List<Intent> navigations = loginPageRequests();

        // The service is out of reach: the expired access token is handed on, the session stays.
        ReplacementServer.stop();
        // With the service down, token() hands back the expired access token unchanged instead of
        // logging out.
        assertArrayEquals(token.getAccessTokenData().getToken(), token().getToken());
        // Idling runs any queued logout before the checks that none happened.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigations.isEmpty());
        assertNotNull(AppConfig.getInstance().getOAuth2Token());

        // The refresh token's own expiry (the "exp" of its middle part) has passed: the app logs
        // out without asking the service.
        String payload = "{\"exp\":" + (System.currentTimeMillis() / 1000 - 60) + "}";
        // A three-part token whose middle part is the Base64 of the payload above, with exp 60
        // seconds before now; the stored RefreshToken is the whole string Base64-encoded once
        // more.
        String refresh = "e30." + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        stored.addProperty("RefreshToken", Base64.getEncoder().encodeToString(refresh.getBytes(StandardCharsets.UTF_8)));
        AppConfig.getInstance().setOAuth2Data(stored.toString());
        // getValidToken returns null for the expired refresh token without a request, and the
        // logout it starts reaches the receiver once the looper is idled.
        assertNull(offMainThread(Utils::getValidToken));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, navigations.size());
        assertNull(AppConfig.getInstance().getOAuth2Token());
    }

    @Test
    public void credentialsKeptByAnEarlierVersionAreTradedForTokens() {
        // Only the old AuthData entry is present, holding the e-mail and the SHA-512 of the
        // password under UserSettings_AuthData in the Settings preferences; commit writes it at
        // once.
        AuthData old = new AuthData();
        old.setEmail(EMAIL);
        old.setPassword(Utils.sha512(PASSWORD.getBytes(StandardCharsets.UTF_8)));
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("UserSettings_AuthData", old.toJson()).commit();

        // token() logs in with those stored credentials, removes the old entry and keeps the
        // e-mail and a fresh token pair.
        assertNotNull(token());
        assertNull(AppConfig.getInstance().getOldAuthData());
        assertEquals(EMAIL, AppConfig.getInstance().getEmail());
        assertFalse(AppConfig.getInstance().getOAuth2Token().isRefreshTokenExpired());
    }

    /** The app's requests to show the login page (Utils.logoutInUi). */
    private static List<Intent> loginPageRequests() {
        // The list fills on the main thread as each local broadcast is delivered, so callers idle
        // the main looper before they read it.
        List<Intent> navigations = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navigations.add(intent);
            }
        }, new IntentFilter("com.galmetia.action.local.navigate_to_login_page"));
        return navigations;
    }

    @Test
    public void serverDownFailsTheTaskAndKeepsTheSession() {
        login();
        // With the service stopped, the task fails with code -1 and no data, while the stored
        // token stays, so the session is kept.
        ReplacementServer.stop();
        WebServiceTestSupport.Outcome plates = new WebServiceTestSupport.Outcome();
        new RefreshScooterTask(App.getDIComponent(), plates).execute();
        assertEquals(-1, plates.await().error.getCode());
        assertNull(plates.data);
        assertNotNull(AppConfig.getInstance().getOAuth2Token());
    }
}
