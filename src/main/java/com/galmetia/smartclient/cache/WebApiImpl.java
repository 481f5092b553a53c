/*
 * Implements the app's web API client: each call builds a JSON request model, posts it to the
 * configured service host and turns the reply into a WebResult or an int code. Every network
 * request passes through invokeRaw, which picks a shared OkHttpClient by timeout and reports
 * failures as a status code instead of throwing. invoke adds the host, and invokeCached and
 * invokeCachedTyped add caching in WebApiCache. Many methods first ask WebApiCache whether an
 * earlier response is still fresh; if so they build a synthetic 200 response flagged as cached and
 * read the parsed data back from the cache instead of a body. Status 200 is parsed as the expected
 * model and 249 as an ErrorData body, while most methods turn any other status, timeouts included,
 * into a failure code.
 */
package com.galmetia.smartclient.cache;

import com.galmetia.smartclient.ad.GetAdOutData;
import com.galmetia.smartclient.ad.MobAdData2;
import com.galmetia.smartclient.ad.VisitAdInData;
import com.galmetia.smartclient.device.CacheCheck;
import com.galmetia.smartclient.device.JsonSerializable;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.PackageXorCodec;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.AuthErrorType;
import com.galmetia.smartclient.webapi.model.AppEulaAcceptInData;
import com.galmetia.smartclient.webapi.model.AppEulaAcceptOutData;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyInData;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyOutData;
import com.galmetia.smartclient.webapi.model.AssetSnap;
import com.galmetia.smartclient.webapi.model.CachedResult;
import com.galmetia.smartclient.webapi.model.DeviceTokenData;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GcmRegInData;
import com.galmetia.smartclient.webapi.model.GcmRegOutData;
import com.galmetia.smartclient.webapi.model.GeoPointData;
import com.galmetia.smartclient.webapi.model.GetAppForceUpdateInData;
import com.galmetia.smartclient.webapi.model.GetAppForceUpdateOutData;
import com.galmetia.smartclient.webapi.model.GetBadgeListInData;
import com.galmetia.smartclient.webapi.model.GetBadgeListOutData;
import com.galmetia.smartclient.webapi.model.GetBatteryStatusOnHcInData;
import com.galmetia.smartclient.webapi.model.GetBatteryStatusOnHcOutData;
import com.galmetia.smartclient.webapi.model.GetCurrentWeatherInData;
import com.galmetia.smartclient.webapi.model.GetCurrentWeatherOutData;
import com.galmetia.smartclient.webapi.model.GetDPRatingDataInDataV2;
import com.galmetia.smartclient.webapi.model.GetDPRatingDataOutDataV2;
import com.galmetia.smartclient.webapi.model.GetErrorCodeBehaviorMappingInData;
import com.galmetia.smartclient.webapi.model.GetErrorCodeBehaviorMappingOutData;
import com.galmetia.smartclient.webapi.model.GetErrorOnHcInData;
import com.galmetia.smartclient.webapi.model.GetErrorOnHcOutData;
import com.galmetia.smartclient.webapi.model.GetEulaStateInData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.GetFWReleaseNoteInData;
import com.galmetia.smartclient.webapi.model.GetFWReleaseNoteOutData;
import com.galmetia.smartclient.webapi.model.GetFotaImageInData;
import com.galmetia.smartclient.webapi.model.GetFotaImageOutData;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListInData;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.GetKeyExtInData;
import com.galmetia.smartclient.webapi.model.GetKeyExtOutData;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingInData;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.smartclient.webapi.model.GetMsgScooterInData;
import com.galmetia.smartclient.webapi.model.GetMsgScooterOutData;
import com.galmetia.smartclient.webapi.model.GetMsgServiceInData;
import com.galmetia.smartclient.webapi.model.GetMsgServiceOutData;
import com.galmetia.smartclient.webapi.model.GetPlatesInData;
import com.galmetia.smartclient.webapi.model.GetPlatesOutData;
import com.galmetia.smartclient.webapi.model.GetProviderListInData;
import com.galmetia.smartclient.webapi.model.GetProviderListOutData;
import com.galmetia.smartclient.webapi.model.GetRidingProfileListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterDetailOutData;
import com.galmetia.smartclient.webapi.model.GetScooterDlcListInData;
import com.galmetia.smartclient.webapi.model.GetScooterDlcListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterTireListInData;
import com.galmetia.smartclient.webapi.model.GetScooterTireListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterFwInfoInData;
import com.galmetia.smartclient.webapi.model.GetScooterFwInfoOutData;
import com.galmetia.smartclient.webapi.model.GetScooterInData;
import com.galmetia.smartclient.webapi.model.GetSecurityBoostPinInData;
import com.galmetia.smartclient.webapi.model.GetSecurityBoostPinOutData;
import com.galmetia.smartclient.webapi.model.GetSecurityKeyInData;
import com.galmetia.smartclient.webapi.model.GetSecurityKeyOutData;
import com.galmetia.smartclient.webapi.model.GetServiceCenterInData;
import com.galmetia.smartclient.webapi.model.GetServiceCenterOutData;
import com.galmetia.smartclient.webapi.model.GetUserProfileInData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.GetWalletOutData;
import com.galmetia.smartclient.webapi.model.MaintenanceSettingKeep;
import com.galmetia.smartclient.webapi.model.OAuth2InData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.RefreshTokenInData;
import com.galmetia.smartclient.webapi.model.ReportScooterEfficiencyControlInData;
import com.galmetia.smartclient.webapi.model.ReportTripStatisticsInData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterFaultData;
import com.galmetia.smartclient.webapi.model.ScooterFaultInDataV2;
import com.galmetia.smartclient.webapi.model.ScooterFaultOutDataV2;
import com.galmetia.smartclient.webapi.model.ScooterFeatureItem;
import com.galmetia.smartclient.webapi.model.ScooterUpdateInData;
import com.galmetia.smartclient.webapi.model.ScooterUpdateOutData;
import com.galmetia.smartclient.webapi.model.SetEulaStateData;
import com.galmetia.smartclient.webapi.model.SetScooterFaultsInData;
import com.galmetia.smartclient.webapi.model.SetScooterInfoInData;
import com.galmetia.smartclient.webapi.model.SetScooterSettingsInData;
import com.galmetia.smartclient.webapi.model.SetScooterSingDateInData;
import com.galmetia.smartclient.webapi.model.SetScooterSingDateOutData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.TripStatisticsData;
import com.galmetia.smartclient.webapi.model.VerifyOnboardChargerAckInData;
import com.galmetia.smartclient.webapi.model.VerifyOnboardChargerInData;
import com.galmetia.smartclient.webapi.model.VerifyOnboardChargerOutData;
import com.galmetia.smartclient.webapi.model.WeatherLocation;
import com.galmetia.smartclient.webapi.model.holiday.GetHolidayInData;
import com.galmetia.smartclient.webapi.model.holiday.GetHolidayOutData;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.galmetia.smartclient.webapi.model.vm.GetVmImageListInData;
import com.galmetia.smartclient.webapi.model.vm.GetVmImageListOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmListInData;
import com.galmetia.smartclient.webapi.model.vm.GetVmListOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceInData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMapGroupInData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMapGroupOutData;
import com.galmetia.smartclient.webapi.model.vm.VmData;
import com.galmetia.smartclient.webapi.request.BillingStatisticsRequest;
import com.galmetia.smartclient.webapi.request.ScooterSpecifiedRequest;
import com.galmetia.smartclient.webapi.response.GetBillingRecordResponse;
import com.galmetia.smartclient.webapi.response.GetRidingStatisticResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.log.AppLog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class WebApiImpl implements WebApiClient {
    /**
     * Each client is null until httpClient first receives its exact timeout and is reused after
     * that. Connect and read timeouts are the same value within a client.
     */
    private static OkHttpClient client10s;
    private static OkHttpClient client30s;
    /**
     * Chosen by callers that pass 300000 ms: getVmMapGroup, getVmList and getServiceCenter, the
     * requests that may return large map or station data.
     */
    private static OkHttpClient client300s;
    private static OkHttpClient client8s;
    /**
     * Content type for every request body; because it names charset=utf-8, RequestBody.create
     * encodes the post data as UTF-8.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    // Returns a shared client for the given timeout in ms; any other value uses 30 s.
    private static OkHttpClient httpClient(int timeout) {
        // Matching is exact. For example, getFotaImage passes 60000, which equals none of 10000,
        // 300000 or 8000, so it falls through to the final branch and gets 30-second timeouts.
        if (timeout == 10000) {
            if (client10s == null) {
                // Only connect and read timeouts are set on the builder; every other client option
                // keeps OkHttp's builder defaults.
                OkHttpClient.Builder t = new OkHttpClient.Builder();
                t.connectTimeout(10000L, TimeUnit.MILLISECONDS);
                t.readTimeout(10000L, TimeUnit.MILLISECONDS);
                client10s = t.build();
            }
            return client10s;
        } else if (timeout == 300000) {
            if (client300s == null) {
                OkHttpClient.Builder t = new OkHttpClient.Builder();
                t.connectTimeout(300000L, TimeUnit.MILLISECONDS);
                t.readTimeout(300000L, TimeUnit.MILLISECONDS);
                client300s = t.build();
            }
            return client300s;
        } else if (timeout == 8000) {
            if (client8s == null) {
                OkHttpClient.Builder t = new OkHttpClient.Builder();
                t.connectTimeout(8000L, TimeUnit.MILLISECONDS);
                t.readTimeout(8000L, TimeUnit.MILLISECONDS);
                client8s = t.build();
            }
            return client8s;
        } else {
            if (client30s == null) {
                OkHttpClient.Builder t = new OkHttpClient.Builder();
                t.connectTimeout(30000L, TimeUnit.MILLISECONDS);
                t.readTimeout(30000L, TimeUnit.MILLISECONDS);
                client30s = t.build();
            }
            return client30s;
        }
    }

    /**
     * Returns WebApiCache's entry for this action without a request when the request implements
     * CacheCheck, canUseCache accepts it and the stored entry is not expired. Otherwise it posts
     * the request and, on status 200 from a CacheCheck request, registers the new response as the
     * entry for the action. Requests that are not CacheCheck are always sent and never stored. The
     * entry is registered under the action string alone, and the request travels inside the Entry
     * and to canUseCache.
     */
    private RawWebResponse invokeCached(String action, JsonSerializable request, int timeout) {
        RawWebResponse response = null;
        // The instanceof test comes first, so both casts to CacheCheck here and below only run on
        // matching requests.
        if (request instanceof CacheCheck && WebApiCache.getInstance().canUseCache(action, (CacheCheck) request)) {
            try {
                // A null entry makes isExpired throw, and the catch below turns any such failure
                // into one log line followed by a normal network request, so a broken cache never
                // fails the call.
                response = WebApiCache.getInstance().getEntryLoader(action);
                // An expired entry is not returned or removed here; the code goes on to the
                // network request below, and a 200 reply from it is then registered for the same
                // action.
                if (response.isExpired() == false) {
                    AppLog.debugTagged("WebApiImpl", "[From Cache] " + action + ": " + response.getBody());
                    return response;
                }
            } catch (Exception e) {
                AppLog.errorTagged("WebApiImpl", "cached data was not found of request: " + action + " or response not implements interface of HttpResponse");
            }
        }

        // Reached on a cache miss, an expired entry or a lookup failure. toJson is called here, so
        // a null request throws before any traffic is sent.
        response = invoke(action, request.toJson(), timeout);
        // Only status 200 is stored. Timeouts (Integer.MAX_VALUE), 249 error bodies and other
        // statuses reach the caller but are never cached, so the next call goes to the network
        // again.
        if (200 == response.getCode() && request instanceof CacheCheck) {
            //register cache entry
            AppLog.debugTagged("WebApiImpl", action + ": " + response.getBody());
            WebApiCache.getInstance().registerEntry(action, new WebApiCache.Entry((CacheCheck) request, response));
        }
        return response;
    }

    /**
     * Reads the host from AppConfig on every call, so a change there applies to the next request
     * without rebuilding any client.
     */
    private RawWebResponse invoke(String action, String postData, int timeout) {
        return invokeRaw(AppConfig.getInstance().getDebugServiceHost(), action, postData, timeout);
    }

    /**
     * Posts postData as JSON to host + action and returns a RawWebResponse; no Exception escapes.
     * On a reply the HTTP status and body are copied in, a socket timeout sets the code to
     * Integer.MAX_VALUE, and any other exception is only logged, leaving the code as a new
     * RawWebResponse holds it. Callers therefore decide everything by switching on the code.
     */
    private RawWebResponse invokeRaw(String host, String action, String postData, int timeout) {
        // Logs the timeout the caller asked for, which can differ from the client in use: a call
        // passing 60000 is logged as 60000 while the 30-second client runs.
        AppLog.info(String.format(Locale.US, ">>> WebApi.invoke(): Action=%s, Timeout=%d Server=%s", action, timeout, host));
        // Start time for the Elapsed value logged at the end, measured for replies and caught
        // exceptions alike.
        long tick = System.currentTimeMillis();
        RawWebResponse response = new RawWebResponse();
        try {
            RequestBody requestBody = RequestBody.create(jsonMediaType, postData);
            Request.Builder rb = new Request.Builder();
            // Host and action are concatenated exactly as given, with no separator inserted
            // between them.
            rb.url(host + action);
            rb.post(requestBody);

            Request request = rb.build();
            // execute is synchronous, so every public method here blocks its calling thread until
            // a reply arrives or the chosen client's connect or read timeout ends the call.
            Response res = httpClient(timeout).newCall(request).execute();
            // The status is stored before the body is read, so if reading the body throws, the
            // response keeps the real status with no body attached.
            response.setCode(res.code());
            ResponseBody rp = res.body();
            if (rp != null) {
                // string reads the whole body into memory and consumes it, so it can be read only
                // once; the text kept here is what every caller later parses.
                response.setBody(rp.string());
            } else {
                AppLog.warn("[WebApi] responseBody is null");
            }
        } catch (SocketTimeoutException e) {
            AppLog.warn("[WebApi] SocketTimeoutException " + e + "," + Utils.getStackTrace(e));
            response.setCode(Integer.MAX_VALUE);
        } catch (IOException e) {
            AppLog.warn("[WebApi] IOException " + e + "," + Utils.getStackTrace(e));
        } catch (IllegalStateException e) {
            AppLog.warn("[WebApi] IllegalStateException " + e + "," + Utils.getStackTrace(e));
        } catch (IllegalArgumentException e) {
            AppLog.warn("[WebApi] IllegalArgumentException " + e + "," + Utils.getStackTrace(e));
        } catch (Exception e) {
            AppLog.warn("[WebApi] Exception " + e + "," + Utils.getStackTrace(e));
        }

        // For 249 replies the body is logged in place of the code, so the server's error details
        // appear in the log; every other result logs only its status.
        if (response.getCode() != 249) {
            AppLog.info(String.format(Locale.US, "<<< WebApi.invoke(): Elapsed=%d WebResult: Code=%s", (System.currentTimeMillis() - tick), response.getCode()) + ", action=" + action);
        } else {
            AppLog.info(String.format(Locale.US, "<<< WebApi.invoke(): Elapsed=%d WebResult: response=%s", (System.currentTimeMillis() - tick), response.getBody()) + ", action=" + action);
        }
        return response;
    }

    /**
     * Set pin code function
     *
     * @param tokenData
     * @param scooterId
     * @param pinCode
     * @param randomNumA
     * @param randomNumB
     * @return return WebResult< GetSecurityBoostPinOutData>
     */
    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPin(TokenData tokenData, UUID scooterId, byte[] pinCode, byte[] randomNumA, byte[] randomNumB) {
        // Copies the scooter id, both random numbers and the PIN bytes into the request as given;
        // the arrays are serialized by toJson without any length or null check in this method.
        GetSecurityBoostPinInData inData = new GetSecurityBoostPinInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.RandomNumA = randomNumA;
        inData.RandomNumB = randomNumB;
        inData.PinCode = pinCode;

        // Always posts, with the 30-second client; there is no cache gate for PIN requests.
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        int code = response.getCode();
        WebResult<GetSecurityBoostPinOutData> webResult = new WebResult<>();
        // Starts as HTTP_FAILED, so only a 200 body that parses to a non-null object changes it to
        // success; a 249 passes the parsed ErrorData to setError.
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (code) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi]setSecurityBoostPin result: " + resultBody);

                // A 200 whose body parses to null leaves HTTP_FAILED with no data, even though the
                // server answered with success.
                GetSecurityBoostPinOutData data = GetSecurityBoostPinOutData.fromJson(resultBody);
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                // Any other status, including Integer.MAX_VALUE from a timeout, is only logged and
                // keeps the preset HTTP_FAILED.
                AppLog.debug("[WebApi]setSecurityBoostPin result: " + code);
        }
        return webResult;
    }

    /**
     * Posts the VM ids and maps the reply. Unlike most methods here, a 200 body that does not
     * parse as GetVmImageListOutData is parsed again as ErrorData, so an error object sent with
     * status 200 still reaches the caller.
     */
    @Override
    public WebResult<GetVmImageListOutData> getVmImageList(TokenData tokenData, String[] Ids) {
        GetVmImageListInData inData = new GetVmImageListInData(tokenData);
        // The caller's array is passed through as is; a null or empty array is sent however toJson
        // renders it.
        inData.setVmIds(Ids);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        WebResult<GetVmImageListOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                GetVmImageListOutData outData = GetVmImageListOutData.fromJson(response.getBody());
                if (outData != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(outData);
                } else {
                    webResult.setError(ErrorData.fromJson(response.getBody()));
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            // Other statuses, timeouts included, keep the preset HTTP_FAILED and attach no
            // ErrorData.
            default:
                break;
        }
        return webResult;
    }

    /**
     * Gets the holidays.
     *
     * @param tokenData the token data
     * @return the web result
     */
    @Override
    public WebResult<GetHolidayOutData> getHoliday(TokenData tokenData) {
        // Goes through invokeTyped: if WebApiCache already holds a non-null GetHolidayOutData for
        // its fixed key, that object is returned with no request; otherwise the reply is posted,
        // parsed, stored and returned.
        return invokeTyped(PackageXorCodec.decode(""), new GetHolidayInData(tokenData), GetHolidayOutData.class);
    }

    /**
     * Get scooter unread fault
     *
     * @param tokenData tokenData
     * @param scooterId scooterId
     * @return WebResult<ScooterFaultOutDataV2>
     */
    @Override
    public WebResult<ScooterFaultOutDataV2> getScooterFault(TokenData tokenData, UUID scooterId) {
        // A 249 is only logged here, so the caller gets HTTP_FAILED without the server's
        // ErrorData. getScooterStatus calls this method and copies its error as is, so that
        // behaviour carries over.
        WebResult<ScooterFaultOutDataV2> result = new WebResult<>();
        result.setErrorCode(WebResult.HTTP_FAILED);
        ScooterFaultInDataV2 requestInputData = new ScooterFaultInDataV2();
        requestInputData.ScooterId = scooterId;
        requestInputData.setTokenData(tokenData);
        RawWebResponse response = invoke(PackageXorCodec.decode(""), requestInputData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi] getScooterFaultV2 result: " + resultBody);
                // Parsed only on 200; a null parse keeps HTTP_FAILED and attaches nothing.
                ScooterFaultOutDataV2 data = ScooterFaultOutDataV2.fromJson(resultBody);
                if (data != null) {
                    result.setErrorCode(WebResult.HTTP_SUCCESS);
                    result.setData(data);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] getScooterFaultV2 err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] getScooterFaultV2 skip result: " + response.getCode());
                break;
        }
        return result;
    }

    /**
     * Get all billing entries of the specified scooter
     *
     * @param tokenData the token data
     * @param scooterId scooter id
     * @return the billing entries of the specified scooter
     */
    @Override
    public WebResult<GetBillingRecordResponse> getBillingRecord(TokenData tokenData, UUID scooterId) {
        // Uses invokeCached with a literal action, so a still-valid entry registered for that
        // action is returned with no request when ScooterSpecifiedRequest is a CacheCheck that
        // canUseCache accepts. The WebResult constructor then reads the status and body as a
        // GetBillingRecordResponse.
        RawWebResponse response = invokeCached("Billing/GetBillingRecord", new ScooterSpecifiedRequest(tokenData, scooterId), 30000);
        return new WebResult<>(response, GetBillingRecordResponse.class);
    }

    /**
     * Verify eula
     * Check EULA agreement is up-to-date
     *
     * @param tokenData the token data
     * @return the web result
     */
    @Override
    public WebResult<AppEulaVerifyOutData> verifyAppEula(TokenData tokenData) {
        // Failure and success are the literals -1 and 0 here instead of the WebResult constants
        // used by most other methods, so callers compare against those numbers.
        WebResult<AppEulaVerifyOutData> result = new WebResult<>();
        result.setErrorCode(-1);
        AppEulaVerifyInData requestInputData = new AppEulaVerifyInData();
        // DeviceType is fixed at 0 on every call; acceptAppEula sends the same value.
        requestInputData.DeviceType = 0;
        requestInputData.setTokenData(tokenData);
        RawWebResponse response = invoke(PackageXorCodec.decode(""), requestInputData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi] appEulaVerify result: " + resultBody);
                AppEulaVerifyOutData data = AppEulaVerifyOutData.fromJson(resultBody);
                if (data != null) {
                    result.setErrorCode(0);
                    result.setData(data);
                }
                break;
            // A 249 is logged only; the caller sees -1 with no ErrorData.
            case 249:
                AppLog.debug("[WebApi] appEulaVerify err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] appEulaVerify skip result: " + response.getCode());
                break;
        }
        return result;
    }

    /**
     * Registers registrationId for the scooter through a GcmRegInData request and returns an int:
     * 0 when the parsed result flag is true, Integer.MAX_VALUE when it is false, -1 for an
     * unparsable 200 or any other status, and the ErrorData code for 249. A timeout, which
     * invokeRaw reports as Integer.MAX_VALUE, ends here as -1 through the default branch, so a
     * returned Integer.MAX_VALUE always means the server said false.
     */
    @Override
    public int submitScooterTask(TokenData tokenData, String registrationId, UUID scooterId) {
        GcmRegInData inData = new GcmRegInData(registrationId, scooterId);
        inData.setTokenData(tokenData);
        // Uses the 10-second client, shorter than most calls in this class.
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 10000);

        int retCode;
        switch (response.getCode()) {
            case 200:
                GcmRegOutData gcmOut = GcmRegOutData.fromJson(response.getBody());
                if (gcmOut != null) {
                    retCode = gcmOut.getResult() ? 0 : Integer.MAX_VALUE;
                } else {
                    retCode = -1;
                }
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                retCode = error.getCode();
                break;
            default:
                retCode = -1;
        }
        return retCode;
    }

    /**
     * Same request and reply mapping as getSecurityBoostPin, but it also sends plateNo in the
     * request's EMail field and pinCodePlus in its Password field; those are the request model's
     * field names, filled with whatever the caller passes.
     */
    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinWithPlate(TokenData tokenData, UUID scooterId, byte[] pinCode, byte[] randomNumA, byte[] randomNumB, String plateNo, byte[] pinCodePlus) {
        GetSecurityBoostPinInData inData = new GetSecurityBoostPinInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.RandomNumA = randomNumA;
        inData.RandomNumB = randomNumB;
        inData.PinCode = pinCode;
        inData.EMail = plateNo;
        inData.Password = pinCodePlus;

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        int code = response.getCode();
        WebResult<GetSecurityBoostPinOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (code) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi]resetSecurityBoostPin result: " + resultBody);

                GetSecurityBoostPinOutData data = GetSecurityBoostPinOutData.fromJson(resultBody);
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("[WebApi]resetSecurityBoostPin result: " + code);
        }
        return webResult;
    }

    /**
     * Sends buffer as the scooter's settings string and reports only the outcome: 0 for any 200
     * whatever the body holds, the ErrorData code for 249, and -1 otherwise, timeouts included.
     */
    @Override
    public int submitScooterCommand(TokenData tokenData, UUID scooterId, String buffer) {
        // The initial -1 is overwritten by every branch of the switch below, so the default branch
        // fixes the result for unknown statuses.
        int retCode = -1;

        SetScooterSettingsInData inData = new SetScooterSettingsInData();
        inData.setTokenData(tokenData);
        inData.setScooterId(scooterId);
        inData.setSettings(buffer);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                retCode = 0;
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                retCode = error.getCode();
                break;
            default:
                retCode = -1;
        }
        return retCode;
    }

    /**
     * Asks WebApiCache whether the map group for this level and updateTime is stale. Only then
     * does it post, using the 300-second client; otherwise it builds a cached 200 and reads the
     * group back by the same level and updateTime. No same-request check is used, since level and
     * updateTime already select the cached group.
     */
    @Override
    public WebResult<GetVmMapGroupOutData> getVmMapGroup(TokenData tokenData, int level, DateTime updateTime) {
        WebResult<GetVmMapGroupOutData> outWebResult = new WebResult<>();
        boolean isExpired = WebApiCache.getInstance().isVmMapGroupExpired(level, updateTime);
        String configKey = PackageXorCodec.decode("");
        RawWebResponse response;
        if (isExpired) {
            GetVmMapGroupInData inData = new GetVmMapGroupInData();
            inData.setTokenData(tokenData);
            inData.setUpdateTime(updateTime);
            inData.setLevel(level);

            // The 300000 ms timeout selects client300s, the longest one, for this map download.
            response = invoke(configKey, inData.toJson(), 300000);
        } else {
            // Synthetic response: status 200 routes it into the success branch, and the fromCache
            // flag tells that branch to read WebApiCache instead of the body, which is never set
            // here.
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                GetVmMapGroupOutData data = null;
                if (!response.isFromCache()) {
                    AppLog.warn("[WebApi] getVmMapGroupInfo: " + response.getBody());
                    data = GetVmMapGroupOutData.fromJson(response.getBody());
                    // The raw body is stored for this level and updateTime before the null check
                    // below, so it is cached even when parsing returned null.
                    WebApiCache.getInstance().setVmMapGroup(response.getBody(), level, updateTime);
                } else {
                    data = WebApiCache.getInstance().getVmMapGroup(level, updateTime);
                }
                // Success is reported even when data or its SignedDownloadInfo is null; the two
                // branches differ only in whether data is attached, so callers have to check
                // getData for null.
                if (data != null && data.SignedDownloadInfo != null) {
                    outWebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    outWebResult.setData(data);
                } else {
                    outWebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                }

                break;
            case 249:
                outWebResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                // Other statuses set HTTP_FAILED here, because this result had no default code set
                // before the switch.
                outWebResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return outWebResult;
    }

    /**
     * Returns error code 6 at once for a null mobAdId, without a request. Otherwise it posts with
     * the 10-second client unless isSameAdRequest matches and the action's cache entry is still
     * fresh, in which case the stored ad is returned. A parsed reply is cached together with the
     * request that produced it.
     */
    @Override
    public WebResult<GetAdOutData> getAd(TokenData tokenData, UUID mobAdId, String city, int width, int height) {
        WebResult<GetAdOutData> outWebResult = new WebResult<>();
        if (mobAdId == null) {
            outWebResult.setErrorCode(6);
            return outWebResult;
        }

        MobAdData2 inData = new MobAdData2();
        inData.setTokenData(tokenData);
        inData.uuid = mobAdId;
        inData.fileName = city;
        inData.width = width;
        inData.height = height;

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        WebApiCache instance = WebApiCache.getInstance();
        // If isSameAdRequest is false the expiry is never checked and the request is always sent;
        // if it is true, isExpired for the action alone decides. For example, a repeated identical
        // ad request inside the cache window makes no network call.
        boolean isExpired = instance.isSameAdRequest(inData) ? instance.isExpired(configKey) : true;
        if (isExpired) {
            AppLog.debug("[WebApi] getAd Id: " + mobAdId + ", City: " + city + ", size: " + width + ", " + height);
            response = invoke(configKey, inData.toJson(), 10000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                GetAdOutData data;
                if (!response.isFromCache()) {
                    data = GetAdOutData.fromJson(response.getBody());
                    // setAd receives the raw body and inData together; the body is stored even if
                    // parsing gave null.
                    WebApiCache.getInstance().setAd(response.getBody(), inData);
                } else {
                    data = WebApiCache.getInstance().getAd();
                }
                if (data != null) {
                    outWebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    outWebResult.setData(data);
                } else {
                    outWebResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                // On 249 the server's own code becomes this result's error code through getCode;
                // no ErrorData object is attached.
                outWebResult.setErrorCode(error.getCode());
                break;
            default:
                outWebResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return outWebResult;
    }

    /**
     * Sends a charger acknowledgement carrying chargingId and the current UTC time, then only logs
     * the outcome. Nothing is returned, so callers cannot tell success, a 249 or a timeout apart.
     */
    @Override
    public void unpairScooter(TokenData tokenData, UUID chargingId) {
        VerifyOnboardChargerAckInData requestInputData = new VerifyOnboardChargerAckInData();
        requestInputData.setTokenData(tokenData);
        requestInputData.ChargingId = chargingId;
        // SnapTime is taken from the device clock at request time, as UTC epoch milliseconds.
        requestInputData.SnapTime = DateTime.now(DateTimeZone.UTC).getMillis();
        RawWebResponse response = invoke(PackageXorCodec.decode(""), requestInputData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi] verifyOnBoardChargerAck result: " + resultBody);
                break;
            case 249:
                AppLog.debug("[WebApi] verifyOnBoardChargerAck err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] verifyOnBoardChargerAck skip result: " + response.getCode());
                break;
        }
    }

    /**
     * Cache-gated like getAd: a request for which isSameScooterDlcRequest is true is served from
     * WebApiCache until the action's entry expires, and any other request is posted with the
     * 30-second client. Fresh bodies are stored together with scooterId.
     */
    @Override
    public WebResult<GetScooterDlcListOutData> getScooterDlcList(TokenData tokenData, UUID scooterId) {
        GetScooterDlcListInData inData = new GetScooterDlcListInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        boolean isExpired = WebApiCache.getInstance().isSameScooterDlcRequest(inData) ?
                WebApiCache.getInstance().isExpired(configKey) : true;

        if (isExpired) {
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }
        WebResult<GetScooterDlcListOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                String resultCode = response.getBody();
                // The body is logged before the cache test, so on a cache hit this logs the unset
                // body of the synthetic response.
                AppLog.warn("[WebApi] getDlcItems result: " + resultCode);
                GetScooterDlcListOutData data;
                if (!response.isFromCache()) {
                    data = GetScooterDlcListOutData.fromJson(resultCode);
                    WebApiCache.getInstance().setScooterDlcList(resultCode, scooterId);
                } else {
                    data = WebApiCache.getInstance().getScooterDlcList();
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                    for (ScooterFeatureItem item : data.Features) {
                        AppLog.warn("[WebApi] Feature: " + item.Id);
                    }
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                // No default branch: timeouts and other statuses keep the preset HTTP_FAILED with
                // no ErrorData.
                break;
        }
        return webResult;
    }

    /**
     * Always posts, with no cache gate, and maps 200 to parsed data, 249 to ErrorData and anything
     * else to the preset HTTP_FAILED.
     */
    @Override
    public WebResult<GetScooterTireListOutData> getScooterTireList(TokenData tokenData, UUID scooterId) {
        GetScooterTireListInData inData = new GetScooterTireListInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        WebResult<GetScooterTireListOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                AppLog.debug("[WebApi] getScooterTireList result: " + response.getBody());
                GetScooterTireListOutData data = GetScooterTireListOutData.fromJson(response.getBody());
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
        }
        return webResult;
    }

    /**
     * Gets the current weather.
     *
     * @param tokenData the token data
     * @param latitude  the latitude
     * @param longitude the longitude
     * @return the current weather
     */
    @Override
    public WebResult<GetCurrentWeatherOutData> getCurrentWeather(TokenData tokenData, int provider, double latitude, double longitude) {
        // The local variable is named WebResult like the class. Java resolves a name to a variable
        // before a type, so WebResult.HTTP_SUCCESS below reaches the static constant through this
        // variable.
        WebResult<GetCurrentWeatherOutData> WebResult = new WebResult<>();

        GetCurrentWeatherInData inData = new GetCurrentWeatherInData();
        inData.setTokenData(tokenData);
        inData.ProviderId = provider;
        inData.Location = new WeatherLocation();
        inData.Location.Latitude = latitude;
        inData.Location.Longitude = longitude;

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        // Starts true, so a request for which isSameWeatherRequest is false is always sent; only a
        // matching request consults the action's expiry and can be answered from the cache.
        boolean bExpire = true;
        if (WebApiCache.getInstance().isSameWeatherRequest(inData)) {
            bExpire = WebApiCache.getInstance().isExpired(configKey);
        }
        if (bExpire) {
            // Weather uses the 10-second client.
            response = invoke(configKey, inData.toJson(), 10000);
        } else {
            AppLog.debug("[WebApi] getCurrentWeather skip(bExpire is false)");
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                String resultCode = response.getBody();
                GetCurrentWeatherOutData data = null;
                if (!response.isFromCache()) {
                    data = GetCurrentWeatherOutData.fromJson(resultCode);
                    // setCurrentWeather receives the request together with the body, and the body
                    // is stored even if parsing returned null.
                    WebApiCache.getInstance().setCurrentWeather(resultCode, inData);
                    AppLog.debug("[WebApi] getCurrentWeather result: " + resultCode);
                } else {
                    data = WebApiCache.getInstance().getCurrentWeather();
                    // On a cache hit the log shows the cached object serialized again, because the
                    // synthetic response has no body.
                    AppLog.debug("[WebApi] getCurrentWeather result: " + (data == null ? null : data.toJson()));
                }
                if (data != null) {
                    WebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    WebResult.setData(data);
                } else {
                    WebResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] getCurrentWeather err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                ErrorData error = ErrorData.fromJson(response.getBody());
                // On 249 the server's code is copied through getCode rather than attaching the
                // ErrorData object.
                WebResult.setErrorCode(error.getCode());
                break;
            default:
                AppLog.debug("[WebApi] appEulaAccept skip result: " + response.getCode() + "," + response.getBody());
                WebResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return WebResult;
    }

    @Override
    public WebResult<GetWalletOutData> getWallet(TokenData tokenData) {
        WebResult<GetWalletOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        boolean bExpire = WebApiCache.getInstance().isExpired(configKey);
        if (bExpire) {
            // The request is a GetPlatesInData carrying only the token, and it is built only when
            // a network call is needed.
            GetPlatesInData inData = new GetPlatesInData();
            inData.setTokenData(tokenData);
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                GetWalletOutData resultData = null;
                if (!response.isFromCache()) {
                    String resultBody = response.getBody();
                    AppLog.debug("[WebApi] getWallet result: " + resultBody);
                    resultData = GetWalletOutData.fromJson(resultBody);
                    // setWalletData stores the raw body before the null check, so even an
                    // unparsable body is cached.
                    WebApiCache.getInstance().setWalletData(resultBody);
                } else {
                    resultData = WebApiCache.getInstance().getWallet();
                }
                if (resultData != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(resultData);
                } else {
                    AppLog.warn("[WebApi] getWallet result:outData is null");
                    webResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            // A 249 is logged only; the caller receives HTTP_FAILED with no ErrorData.
            case 249:
                AppLog.debug("[WebApi] getWallet err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] getWallet skip result: " + response.getCode());
        }
        return webResult;
    }

    /**
     * App get service message
     *
     * @param tokenData        the token data
     * @param serviceInstaceId service instace uuid
     * @param lastSyncTime     the last time of sync
     * @return return GetMsgServiceOutData
     */
    @Override
    public WebResult<GetMsgServiceOutData> getMsgService(TokenData tokenData, UUID serviceInstaceId, DateTime lastSyncTime) {
        // Preset to HTTP_FAILED, so only a parsed 200 or a non-null 249 ErrorData changes what the
        // caller sees.
        WebResult<GetMsgServiceOutData> WebResult = new WebResult<>();
        WebResult.setErrorCode(WebResult.HTTP_FAILED);

        GetMsgServiceInData inData = new GetMsgServiceInData();
        inData.setTokenData(tokenData);
        inData.serviceId = serviceInstaceId;
        inData.lastSyncTime = lastSyncTime;
        // Posts to a literal action, the same one getMsgScooter uses; the two methods differ in
        // the request field they fill and the model they parse.
        RawWebResponse response = invoke("MessageCenter/GetMessage", inData.toJson(), 30000);
        int code = response.getCode();
        // Logs the body before checking the status, so timeouts and error replies appear in the
        // log as well.
        AppLog.debugTagged("Service Message", "[WebApi] response: " + response.getBody());
        switch (code) {
            case 200:
                GetMsgServiceOutData resultData = GetMsgServiceOutData.fromJson(response.getBody());
                if (resultData != null) {
                    WebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    WebResult.setData(resultData);
                }
                break;
            case 249:
                // This ErrorData.fromJson overload also takes the current time in milliseconds; a
                // null result leaves the preset HTTP_FAILED in place.
                ErrorData error = ErrorData.fromJson(response.getBody(), System.currentTimeMillis());
                if (error != null) {
                    WebResult.setError(error);
                }
                break;
        }
        return WebResult;
    }

    /**
     * Verify onboard charger
     *
     * @param tokenData    the token data
     * @param scooterId    the scooter id
     * @param randomNumA   the random num a
     * @param randomNumB   the random num b
     * @param cipher       the cipher
     * @param exchangeData the exchange data
     * @return the web result
     */
    @Override
    public WebResult<VerifyOnboardChargerOutData> verifyOnboardCharger(TokenData tokenData, UUID scooterId,
                                                                       byte[] randomNumA, byte[] randomNumB, byte[] cipher,
                                                                       byte[] exchangeData) {
        // No default code is set, so an unparsable 200 or any status other than 200 and 249
        // returns the WebResult as freshly constructed, with neither data nor error filled in.
        WebResult<VerifyOnboardChargerOutData> result = new WebResult<>();

        VerifyOnboardChargerInData requestInputData = new VerifyOnboardChargerInData();
        requestInputData.setTokenData(tokenData);
        requestInputData.ScooterId = scooterId;
        requestInputData.RandomNumA = randomNumA;
        requestInputData.RandomNumB = randomNumB;
        requestInputData.Cipher = cipher;
        requestInputData.ExchangeData = exchangeData;
        // ExchangeDataLen is filled only for a non-null array; with null, the request keeps the
        // model's default for that field.
        if (exchangeData != null) {
            requestInputData.ExchangeDataLen = exchangeData.length;
        }
        // SnapTime is the device's current UTC time in epoch milliseconds, taken as the request is
        // built, after all other fields.
        requestInputData.SnapTime = DateTime.now(DateTimeZone.UTC).getMillis();

        RawWebResponse response = invoke(PackageXorCodec.decode(""), requestInputData.toJson(), 30000);
        int code = response.getCode();
        switch (code) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("" + resultBody);
                VerifyOnboardChargerOutData data = VerifyOnboardChargerOutData.fromJson(resultBody);
                if (data != null) {
                    result.setErrorCode(WebResult.HTTP_SUCCESS);
                    result.setData(data);
                }
                break;
            case 249:
                AppLog.debug("" + code + "," + response.getBody());
                result.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("" + code);
        }
        return result;
    }

    /**
     * When debugShowResponse is true the same-request check is skipped and the action's expiry
     * alone decides. For example, with isSameBatteryStatusRequest false, debugShowResponse true
     * and an unexpired entry, the status cached for the earlier request is returned, since
     * getBatteryStatusOnHc reads the cache without a scooter id.
     */
    @Override
    public WebResult<GetBatteryStatusOnHcOutData> getBatteryStatusOnHc(TokenData tokenData, UUID scooterId, boolean debugShowResponse) {
        GetBatteryStatusOnHcInData inData = new GetBatteryStatusOnHcInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        boolean isExpired;
        // With debugShowResponse false this behaves like the other gates: a different request
        // always goes to the network.
        if (WebApiCache.getInstance().isSameBatteryStatusRequest(inData) || debugShowResponse) {
            isExpired = WebApiCache.getInstance().isExpired(configKey);
        } else {
            isExpired = true;
        }
        if (isExpired) {
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        WebResult<GetBatteryStatusOnHcOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                String resultCode = response.getBody();
                GetBatteryStatusOnHcOutData data;
                if (!response.isFromCache()) {
                    AppLog.warn("[WebApi] getBatteryStatusOnHc result: " + resultCode);
                    data = GetBatteryStatusOnHcOutData.fromJson(resultCode);
                    WebApiCache.getInstance().setBatteryStatusOnHc(resultCode, scooterId);
                } else {
                    data = WebApiCache.getInstance().getBatteryStatusOnHc();
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
        }
        return webResult;
    }

    /**
     * Plain request with no cache gate. 249 and other statuses are logged under a fixed tag, and
     * only 249 attaches ErrorData; the rest keep HTTP_FAILED.
     */
    @Override
    public WebResult<GetErrorOnHcOutData> getErrorOnHc(TokenData tokenData, UUID scooterId) {
        WebResult<GetErrorOnHcOutData> webResult = new WebResult<>();
        GetErrorOnHcInData requestInputData = new GetErrorOnHcInData();
        requestInputData.setTokenData(tokenData);
        requestInputData.ScooterId = scooterId;
        RawWebResponse response = invoke(PackageXorCodec.decode(""), requestInputData.toJson(), 30000);

        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                GetErrorOnHcOutData data = GetErrorOnHcOutData.fromJson(response.getBody());
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                AppLog.debug("HomechargerNotify:WebApiImpl:getErrorOnHc: CODE_ERROR_DATA");
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("HomechargerNotify:WebApiImpl:getErrorOnHc: " + response.getCode());
                break;
        }
        return webResult;
    }

    /**
     * Gets the firmware release note.
     *
     * @param tokenData the token data
     * @param scooterId scooter id
     * @return the firmware release note
     */
    @Override
    public WebResult<GetFWReleaseNoteOutData> getFwReleaseNote(TokenData tokenData, UUID scooterId, String fwVersion, String language, boolean bPending) {
        WebResult<GetFWReleaseNoteOutData> result = new WebResult<>();

        GetFWReleaseNoteInData inData = new GetFWReleaseNoteInData();
        inData.setTokenData(tokenData);
        inData.Version = fwVersion;
        inData.Language = language;
        inData.ScooterId = scooterId;
        // IsPending forwards bPending unchanged; Version, Language and ScooterId are sent exactly
        // as passed, null included.
        inData.IsPending = bPending;

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        result.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi]getFWReleaseNote result: " + resultBody);

                GetFWReleaseNoteOutData data = GetFWReleaseNoteOutData.fromJson(resultBody);
                if (data != null) {
                    result.setErrorCode(WebResult.HTTP_SUCCESS);
                    result.setData(data);
                }
                break;
            case 249:
                result.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("[WebApi]getFWReleaseNote result: " + response.getCode());
        }
        return result;
    }

    /**
     * App report trip statistics
     *
     * @param tokenData the token data
     * @param tripData  trip data
     * @return 0 on success, the server error code, or -1 on communication failure
     */
    @Override
    public int uploadTripStatistics(TokenData tokenData, TripStatisticsData tripData) {
        // 0 is returned for any 200 whatever the body holds; the preset -1 is always overwritten
        // by the switch.
        int retCode = -1;

        ReportTripStatisticsInData inData = new ReportTripStatisticsInData();
        inData.setTokenData(tokenData);
        inData.setTripData(tripData);
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                retCode = 0;
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                retCode = error.getCode();
                break;
            default:
                retCode = -1;
        }
        return retCode;
    }

    /**
     * App get scooter lock key
     *
     * @param tokenData    the token data
     * @param scooterId    scooter id
     * @param number       input byte[] number
     * @param numberPlus   repeat byte[] number
     * @return WebResult<GetKeyExtOutData>
     */
    @Override
    public WebResult<GetKeyExtOutData> getKeyExt(TokenData tokenData, UUID scooterId, byte[] number, byte[] numberPlus) {
        WebResult<GetKeyExtOutData> result = new WebResult<>();

        GetKeyExtInData inData = new GetKeyExtInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.Number = number;
        inData.NumberPlus = numberPlus;
        // Logs the scooter id only; the two number arrays are sent but never logged.
        AppLog.debug("getKeyExt:scooterId: " + scooterId);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        result.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi]getKeyExt result: " + resultBody);

                GetKeyExtOutData data = GetKeyExtOutData.fromJson(resultBody);
                if (data != null) {
                    result.setErrorCode(WebResult.HTTP_SUCCESS);
                    result.setData(data);
                }
                break;
            case 249:
                result.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("[WebApi]getKeyExt result: " + response.getCode());
        }
        return result;
    }

    /**
     * Same invokeCached path as getBillingRecord with another literal action. The entry is
     * registered under the action alone, and canUseCache receives the request to decide whether a
     * stored entry fits this scooterId.
     */
    @Override
    public WebResult<GetRidingStatisticResponse> getRidingStatistic(TokenData tokenData, UUID scooterId) {
        RawWebResponse response = invokeCached("Scooter/GetRidingProfileListV2", new ScooterSpecifiedRequest(tokenData, scooterId), 30000);
        return new WebResult<>(response, GetRidingStatisticResponse.class);
    }

    /**
     * Gets the user profile.
     *
     * @param tokenData the token data
     * @return the user profile
     */
    @Override
    public WebResult<GetUserProfileOutData> getUserProfile(TokenData tokenData) {
        // Gated only by the action's expiry, like getWallet; the request is built only when a
        // network call is needed, and a fresh cached profile is returned without looking at
        // tokenData.
        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        boolean bExpire = WebApiCache.getInstance().isExpired(configKey);
        if (bExpire) {
            GetUserProfileInData inData = new GetUserProfileInData();
            inData.setTokenData(tokenData);
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        WebResult<GetUserProfileOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                GetUserProfileOutData data = null;
                if (!response.isFromCache()) {
                    String resultCode = response.getBody();
                    AppLog.warn("[WebApi] getUserProfile: " + resultCode);
                    data = GetUserProfileOutData.fromJson(resultCode);
                    // The raw body is cached before the null check, so an unparsable body is
                    // stored too.
                    WebApiCache.getInstance().setUserProfile(resultCode);
                } else {
                    data = WebApiCache.getInstance().getUserProfile();
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
        }
        return webResult;
    }

    /**
     * Get scooter maintenance keep setting
     *
     * @param tokenData the token data
     * @param scooterId scooterId
     * @return the web result
     */
    @Override
    public WebResult<GetMaintenanceSettingOutData> getMaintenanceSetting(TokenData tokenData, UUID scooterId) {
        // Never cached: every call posts. The result has no preset code, but every switch branch
        // sets one, either success, HTTP_FAILED, or the ErrorData from a 249.
        WebResult<GetMaintenanceSettingOutData> webResult = new WebResult<>();
        String configKey = PackageXorCodec.decode("");
        GetMaintenanceSettingInData inData = new GetMaintenanceSettingInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        RawWebResponse response = invoke(configKey, inData.toJson(), 30000);

        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.warn("[WebApi] getMaintenanceSetting result: " + resultBody);
                GetMaintenanceSettingOutData outData = GetMaintenanceSettingOutData.fromJson(resultBody);
                if (outData != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(outData);
                } else {
                    AppLog.warn("[WebApi] getMaintenanceSetting result:outData is null");
                    webResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                // resultBody reuses the variable declared in the 200 case, which Java allows
                // because all switch cases share one block scope; it is assigned here before use.
                resultBody = response.getBody();
                AppLog.warn("[WebApi] getMaintenanceSetting result: " + resultBody);
                webResult.setError(ErrorData.fromJson(resultBody));
                break;
            default:
                AppLog.warn("[WebApi] getMaintenanceSetting error result: " + response.getCode() + "," + response.getBody());
                webResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return webResult;
    }

    /**
     * Set pin code function
     *
     * @param tokenData
     * @param scooterId
     * @param pinCode
     * @param randomNumA
     * @param randomNumB
     * @return return WebResult< GetSecurityBoostPinOutData>
     */
    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinV3(TokenData tokenData, UUID scooterId, byte[] pinCode, byte[] randomNumA, byte[] randomNumB) {
        // Builds the same request fields as getSecurityBoostPin and maps the reply the same way;
        // only the log labels differ in this method.
        GetSecurityBoostPinInData inData = new GetSecurityBoostPinInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.RandomNumA = randomNumA;
        inData.RandomNumB = randomNumB;
        inData.PinCode = pinCode;

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        int code = response.getCode();
        WebResult<GetSecurityBoostPinOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (code) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi]verifySecurityBoostPin result: " + resultBody);

                GetSecurityBoostPinOutData data = GetSecurityBoostPinOutData.fromJson(resultBody);
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("[WebApi]SetSecurityPin result: " + code);
        }
        return webResult;
    }

    /**
     * Sends scooterId and the caller's updateTime and returns the parsed mapping. No default code
     * is set, so a 249, an unparsable 200 or any other status returns the WebResult as freshly
     * constructed, with 249 details only logged.
     */
    @Override
    public WebResult<GetErrorCodeBehaviorMappingOutData> getErrorCodeBehaviorMapping(TokenData tokenData, UUID scooterId, DateTime updateTime) {
        WebResult<GetErrorCodeBehaviorMappingOutData> outWebResult = new WebResult<>();
        GetErrorCodeBehaviorMappingInData inData = new GetErrorCodeBehaviorMappingInData();
        inData.ScooterId = scooterId;
        inData.UpdateTime = updateTime;
        inData.setTokenData(tokenData);
        AppLog.debug("[WebApi] getErrorCodeBehaviorMapping param scid=" + scooterId + ", updateTime=" + updateTime);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultCode = response.getBody();
                AppLog.debug("[WebApi] getErrorCodeBehaviorMapping result: " + resultCode);
                GetErrorCodeBehaviorMappingOutData data = GetErrorCodeBehaviorMappingOutData.fromJson(resultCode);
                if (data != null) {
                    outWebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    outWebResult.setData(data);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] getErrorCodeBehaviorMapping err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] getErrorCodeBehaviorMapping skip result: " + response.getCode());
                break;
        }

        return outWebResult;
    }

    /**
     * Get the latest FotaImage from the server
     *
     * @param tokenData    the token data
     * @param scooterId    scooterId
     * @param number       number
     * @param numberPlus   number plus
     * @param fwVersion    fwVersion
     *
     * @return the web result
     */
    @Override
    public WebResult<GetFotaImageOutData> getFotaImage(TokenData tokenData, UUID scooterId, byte[] number, byte[] numberPlus, String fwVersion) {
        WebResult<GetFotaImageOutData> result = new WebResult<>();
        GetFotaImageInData inData = new GetFotaImageInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.Number = number;
        inData.NumberPlus = numberPlus;
        inData.FWVersion = fwVersion;
        AppLog.debug("getFotaImage:scooterId: " + scooterId);

        // 60000 matches no branch in httpClient, so this firmware image request actually runs on
        // the 30-second client although 60000 is logged.
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 60000);
        result.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                GetFotaImageOutData webData = GetFotaImageOutData.fromJson(response.getBody());
                if (webData != null) {
                    result.setErrorCode(WebResult.HTTP_SUCCESS);
                    result.setData(webData);
                }
                break;
            case 249:
                result.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("[WebApi]getFotaImage result: " + response.getCode());
        }
        return result;
    }

    /**
     * Check app need force update by remote server
     *
     * @param tokenData the token data
     * @return the web result
     */
    @Override
    public WebResult<GetAppForceUpdateOutData> getAppForceUpdate(TokenData tokenData){
        AppLog.debug("[WebApi] getAppForceUpdateDate");
        WebResult<GetAppForceUpdateOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        // Gated only by the action's expiry; a fresh cached result is returned without a request.
        boolean bExpire = WebApiCache.getInstance().isExpired(configKey);
        if (bExpire) {
            GetAppForceUpdateInData inDate = new GetAppForceUpdateInData();
            inDate.setTokenData(tokenData);
            // The build number and OS type are literals in this code, so changing the app build
            // does not change what is sent unless these lines change.
            inDate.BuildNumber = 14002;
            inDate.OSType = "android";
            response = invoke(configKey, inDate.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                String body = response.getBody();
                // Logged under a fixed tag on both paths; on a cache hit the body logged is the
                // unset body of the synthetic response.
                AppLog.debugTagged("Reservation", "[WebApi] getAppForceUpdateDate result: " + body);
                GetAppForceUpdateOutData data;
                if (!response.isFromCache()) {
                    data = GetAppForceUpdateOutData.fromJson(body);
                    WebApiCache.getInstance().setAppForceUpdate(body);
                } else {
                    data = WebApiCache.getInstance().getAppForceUpdate();
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                } else {
                    webResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] getAppForceUpdateDate err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] getAppForceUpdateDate skip result: " + response.getCode());
        }
        return webResult;
    }

    /**
     * Get home charger list
     *
     * @param tokenData the token data
     * @param scooterId scooterId
     * @return the web result
     */
    @Override
    public WebResult<GetHomeChargerListOutData> getHomeChargerList(TokenData tokenData, UUID scooterId) {
        GetHomeChargerListInData inData = new GetHomeChargerListInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        // The action's expiry is checked only when isSameHomeChargerRequest is true; a different
        // request always goes to the network.
        boolean isExpired = WebApiCache.getInstance().isSameHomeChargerRequest(inData) ?
                WebApiCache.getInstance().isExpired(configKey) : true;

        if (isExpired) {
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        WebResult<GetHomeChargerListOutData> result = new WebResult<>();
        result.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                GetHomeChargerListOutData data;
                String body = response.getBody();
                if (!response.isFromCache()) {
                    data = GetHomeChargerListOutData.fromJson(body);
                    // Stores the body with scooterId and a false flag before the null check, so an
                    // unparsable body is cached too.
                    WebApiCache.getInstance().setHomeChargerList(body, scooterId, false);
                } else {
                    data = WebApiCache.getInstance().getHomeChargerList();
                }
                if (data != null) {
                    result.setErrorCode(WebResult.HTTP_SUCCESS);
                    result.setData(data);
                }
                break;
            case 249:
                result.setError(ErrorData.fromJson(response.getBody()));
                break;
        }
        return result;
    }

    /**
     * Set scooter singDate
     *
     * @param tokenData the token data
     * @param scooterId scooterId
     * @param singDate  singDate
     * @return the web result
     */
    @Override
    public WebResult<SetScooterSingDateOutData> setScooterSingDate(TokenData tokenData, UUID scooterId, DateTime singDate, boolean enableSingDate) {
        // Sends the date together with its enable flag; the enable flag travels separately, so the
        // date value is sent even when enableSingDate is false.
        AppLog.debug("[WebApi] setScooterSingDate(birthday)");
        SetScooterSingDateInData inData = new SetScooterSingDateInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.SingDate = singDate;
        inData.EnableSingDate = enableSingDate;

        WebResult<SetScooterSingDateOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        AppLog.warn("[WebApi] setScooterSingDate(birthday) inData: scooterId=" + scooterId + ", singDate=" + singDate + ", enable=" + enableSingDate);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi] setScooterSingDate(birthday) result: " + resultBody);
                // Success is set on any 200, even when the body parses to null, so callers can
                // receive HTTP_SUCCESS with null data.
                SetScooterSingDateOutData data = SetScooterSingDateOutData.fromJson(resultBody);
                webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                webResult.setData(data);
                break;
            case 249:
                AppLog.debug("[WebApi] setScooterSingDate(birthday) err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] setScooterSingDate(birthday) skip result: " + response.getCode() + "," + response.getBody());
                break;
        }
        return webResult;
    }

    /**
     * Gets the VM list.
     *
     * @param tokenData  the token data
     * @param updateTime vm map updatetime
     * @return the web result
     */
    @Override
    public WebResult<GetVmListOutData> getVmList(TokenData tokenData, DateTime updateTime) {
        WebResult<GetVmListOutData> WebResult = new WebResult<>();
        // Expiry is judged by isVmListExpired against the caller's updateTime, not by the action's
        // key; the same updateTime then selects the cached list on a hit.
        boolean bExpire = WebApiCache.getInstance().isVmListExpired(updateTime);
        AppLog.debug("getVmList:isVMListExpired:" + bExpire + "," + updateTime);

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        if (bExpire) {
            GetVmListInData inData = new GetVmListInData();
            inData.setTokenData(tokenData);
            inData.setUpdateTime(updateTime);
            response = invoke(configKey, inData.toJson(), 300000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                GetVmListOutData data;
                if (!response.isFromCache()) {
                    String resultBody = response.getBody();
                    AppLog.warn("[WebApi] getVmList: " + resultBody);
                    data = GetVmListOutData.fromJson(resultBody);
                    WebApiCache.getInstance().setVmList(resultBody, updateTime);
                } else {
                    data = WebApiCache.getInstance().getVmList(updateTime);
                }
                // As in getVmMapGroup, success is reported even without a list; only whether data
                // is attached depends on getVmList being non-null.
                if (data != null && data.getVmList() != null) {
                    WebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    WebResult.setData(data);
                } else {
                    WebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                }
                break;
            case 249:
                WebResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                WebResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return WebResult;
    }

    /**
     * Applcation get Eula state
     *
     * @param tokenData the token data
     * @return the web result
     */
    @Override
    public WebResult<GetEulaStateOutData> getEulaState(TokenData tokenData) {
        AppLog.debug("[WebApi] getEulaState");
        WebResult<GetEulaStateOutData> WebResult = new WebResult<>();
        // Failure and success are the literals -1 and 0 here, as in verifyAppEula and
        // acceptAppEula.
        WebResult.setErrorCode(-1);

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        boolean bExpire = WebApiCache.getInstance().isExpired(configKey);
        if (bExpire) {
            GetEulaStateInData inData = new GetEulaStateInData();
            inData.setTokenData(tokenData);
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                String resultCode = response.getBody();
                GetEulaStateOutData data = null;
                if (!response.isFromCache()) {
                    data = GetEulaStateOutData.fromJson(resultCode);
                    // The raw body is cached before the null check; setEulaState later updates the
                    // CachedTime of the state object that WebApiCache returns.
                    WebApiCache.getInstance().setEulaState(resultCode);
                } else {
                    data = WebApiCache.getInstance().getEulaState();
                }
                if (data != null) {
                    WebResult.setErrorCode(0);
                    WebResult.setData(data);
                } else {
                    WebResult.setErrorCode(-1);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] getEulaState err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] getEulaState skip result: " + response.getCode());
        }
        return WebResult;
    }

    /**
     * Vm list nearby geopoint; always returns a communication error.
     *
     * @param tokenData    the token data
     * @param geoPointData the geoPointData
     * @param currentVmId  the current vm id
     * @return the web result
     */
    @Override
    public WebResult<VmData[]> getNearbyVms(TokenData tokenData, GeoPointData geoPointData, UUID currentVmId) {
        WebResult<VmData[]> WebResult = new WebResult<>();
        WebResult.setErrorCode(WebResult.HTTP_FAILED);
        return WebResult;
    }

    /**
     * Kick off notify event to server if eco event happen
     *
     * @param tokenData the token data
     * @param scooterId scooterId
     * @param TN        event type
     * @param SnapTime  utc time
     */
    @Override
    public void reportScooterEvent(TokenData tokenData, UUID scooterId, int TN, DateTime SnapTime) {
        // TN and SnapTime are forwarded unchanged; unlike unpairScooter and verifyOnboardCharger,
        // the time comes from the caller, not the device clock.
        ReportScooterEfficiencyControlInData inData = new ReportScooterEfficiencyControlInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.TN = TN;
        inData.SnapTime = SnapTime;

        // 10-second client; the result is only logged and the method returns nothing, so failures
        // are invisible to callers.
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 10000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi] ReportScooterEfficiencyControl result: " + resultBody);
                break;
            case 249:
                AppLog.debug("[WebApi] ReportScooterEfficiencyControl err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] ReportScooterEfficiencyControl skip result: " + response.getCode());
        }
    }

    /**
     * Always posts with the 300-second client. A 200 is reported as success as soon as fromJson
     * returns, even with a null result; only an exception from parsing turns it into an error, by
     * parsing the same body as ErrorData.
     */
    @Override
    public WebResult<GetServiceCenterOutData> getServiceCenter(TokenData tokenData, DateTime updateTime) {
        GetServiceCenterInData inData = new GetServiceCenterInData(tokenData).setUpdateTime(updateTime);
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 300000);

        WebResult<GetServiceCenterOutData> outData = new WebResult<>();
        outData.setErrorCode(WebResult.HTTP_FAILED);

        switch (response.getCode()) {
            case 200:
                try {
                    GetServiceCenterOutData data = GetServiceCenterOutData.fromJson(response.getBody());

                    outData.setErrorCode(WebResult.HTTP_SUCCESS);
                    outData.setData(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    outData.setError(ErrorData.fromJson(response.getBody()));
                }
                break;
            case 249:
                outData.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                break;
        }

        // Logs the body whenever the code read back through getError is not HTTP_SUCCESS, which
        // includes timeouts where no body was set.
        if (outData.getError().getCode() != WebResult.HTTP_SUCCESS) {
            AppLog.warnTagged("WebApiImpl", " getServiceCenter fail: " + response.getBody());
        }
        return outData;
    }


    /**
     * Enables the security boost pin.
     *
     * @param tokenData tokenData
     * @param scooterId scooter id
     * @param keyUUid   User recognition code
     * @return WebResult<GetSecurityBoostPinOutData>
     */
    @Override
    public WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinByOwner(TokenData tokenData, UUID scooterId, UUID keyUUid) {
        GetSecurityBoostPinInData inData = new GetSecurityBoostPinInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        // Only the key UUID goes into the Id field; no PIN or random numbers are set on this
        // request.
        inData.Id = keyUUid;

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        int code = response.getCode();
        WebResult<GetSecurityBoostPinOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (code) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi]enableSecurityBoostPin result: " + resultBody);

                // Success is set on any 200 and no data is attached; the body is only logged.
                webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                AppLog.debug("[WebApi]enableSecurityBoostPin result: " + code);
        }
        return webResult;
    }

    /**
     * Get scooter detail
     *
     * @param tokenData the token data
     * @param scooterId scooterId
     * @return the web result
     */
    @Override
    public WebResult<ScooterData> getScooter(TokenData tokenData, UUID scooterId) {

        // No preset code, but every switch branch below sets one.
        WebResult<ScooterData> webResult = new WebResult<>();
        String configKey = PackageXorCodec.decode("");
        GetScooterInData inData = new GetScooterInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        RawWebResponse response = invoke(configKey, inData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.warn("[WebApi] getScooterDetail result: " + resultBody);
                GetScooterDetailOutData outData = GetScooterDetailOutData.fromJson(resultBody);
                if (outData != null) {
                    // When the reply has a top-level SnapTime and the nested scooter lacks one,
                    // the nested ScooterData takes the top-level time; a nested SnapTime that is
                    // already set is kept.
                    if (outData.SnapTime != null && outData.ScooterData != null) {
                        if (outData.ScooterData.SnapTime == null) {
                            AppLog.debug("[WebApi] getScooterDetail update sc SnapTime" + outData.SnapTime);
                            outData.ScooterData.SnapTime = outData.SnapTime;
                        }
                    }
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    // Only the nested ScooterData is returned, and it can be null even with
                    // HTTP_SUCCESS.
                    webResult.setData(outData.ScooterData);
                } else {
                    webResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                resultBody = response.getBody();
                AppLog.warn("[WebApi] getScooterDetail result: " + resultBody);
                webResult.setError(ErrorData.fromJson(resultBody));
                break;
            default:
                webResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return webResult;
    }

    /**
     * Gets the provider list.
     *
     * @param tokenData the token data
     * @return the web result
     */
    @Override
    public WebResult<GetProviderListOutData> getProviderList(TokenData tokenData) {
        WebResult<GetProviderListOutData> webResult = new WebResult<>();
        RawWebResponse response;
        // The request is built before the expiry check, even when the cache answers.
        GetProviderListInData inData = new GetProviderListInData();
        inData.setTokenData(tokenData);
        String configKey = PackageXorCodec.decode("");
        // Expiry-only gate; a fresh cached provider list is returned whatever tokenData holds, and
        // the 10-second client is used otherwise.
        boolean bExpire = WebApiCache.getInstance().isExpired(configKey);
        if (bExpire) {
            response = invoke(configKey, inData.toJson(), 10000);
        } else {
            AppLog.debug("[WebApi] getProviderList skip(bExpire is false)");
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                String resultCode = response.getBody();
                GetProviderListOutData data;
                if (!response.isFromCache()) {
                    data = GetProviderListOutData.fromJson(resultCode);
                    WebApiCache.getInstance().setProviderList(resultCode);
                    AppLog.debug("[WebApi] getProviderList result: " + resultCode);
                } else {
                    data = WebApiCache.getInstance().getProviderList();
                    AppLog.debug("[WebApi] getProviderList result: " + (data == null ? null : data.toJson()));
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                } else {
                    webResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] getProviderList err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                ErrorData error = ErrorData.fromJson(response.getBody());
                // On 249 the server's code becomes the result code through getCode, with no
                // ErrorData attached.
                webResult.setErrorCode(error.getCode());
                break;
            default:
                AppLog.debug("[WebApi] getProviderList skip result: " + response.getCode()+ "," + response.getBody());
                webResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return webResult;
    }

    /**
     * Applcation get user alert badge
     *
     * @param tokenData the token data
     * @return the web result
     */
    @Override
    public WebResult<GetBadgeListOutData> getBadgeList(TokenData tokenData, UUID scooterId, DateTime time, int[] resSmall, int[] resLarge) {
        GetBadgeListInData inData = new GetBadgeListInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.LastUpdateTime = time;
        // Both resource arrays are forwarded as given; the caller's LastUpdateTime goes along with
        // them.
        inData.ResSmall = resSmall;
        inData.ResLarge = resLarge;

        String configKey = PackageXorCodec.decode("");
        RawWebResponse response;
        // Only when isSameBadgeListRequest is true can the cache answer; any other request is
        // posted.
        boolean isExpired = WebApiCache.getInstance().isSameBadgeListRequest(inData) ?
                WebApiCache.getInstance().isExpired(configKey) : true;

        if (isExpired) {
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        WebResult<GetBadgeListOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.warn("[WebApi] getBadgeList: " + resultBody);
                GetBadgeListOutData data;
                if (!response.isFromCache()) {
                    data = GetBadgeListOutData.fromJson(resultBody);
                    // setBadgeList keeps inData alongside the raw body, stored before the null
                    // check.
                    WebApiCache.getInstance().setBadgeList(resultBody, inData);
                } else {
                    data = WebApiCache.getInstance().getBadgeList();
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
        }
        return webResult;
    }

    /**
     * Requests an OAuth2 token.
     *
     * @param oauthInData login request data
     * @return WebResult<OAuth2TokenData>
     * @see OAuth2TokenData
     * @see WebResult
     */
    @Override
    public WebResult<OAuth2TokenData> requestOAuth2Token(OAuth2InData oauthInData) {
        WebResult<OAuth2TokenData> result = new WebResult<>();
        // A null input returns code 6 with no request sent.
        if (oauthInData == null) {
            result.setErrorCode(6);
            return result;
        }

        RawWebResponse response = invoke(PackageXorCodec.decode(""), oauthInData.toJson(), 10000);
        switch (response.getCode()) {
            case 200:
                String responseBody = response.getBody();
                // Logs only that a reply arrived, not the body that holds the tokens.
                AppLog.warnTagged("WebApiImpl", "loginOAuth2 response received");

                // Exceptions from parsing are caught, so a malformed 200 body ends as HTTP_FAILED
                // instead of propagating to the caller.
                try {
                    OAuth2TokenData data = OAuth2TokenData.fromJson(responseBody);
                    if (data != null) {
                        result.setErrorCode(WebResult.HTTP_SUCCESS);
                        result.setData(data);
                    } else {
                        result.setErrorCode(WebResult.HTTP_FAILED);
                    }
                } catch (Exception ex) {
                    result.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                result.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                result.setErrorCode(WebResult.HTTP_FAILED);
        }
        return result;
    }

    /**
     * App get scooter message
     *
     * @param tokenData        the token data
     * @param scooterInstaceId scooter instace uuid
     * @param lastSyncTime     the last time of sync
     * @return return GetMsgScooterOutData
     */
    @Override
    public WebResult<GetMsgScooterOutData> getMsgScooter(TokenData tokenData, UUID scooterInstaceId, DateTime lastSyncTime) {
        // Same flow as getMsgService and the same literal action, but the request carries
        // scooterId and the reply is parsed as GetMsgScooterOutData.
        WebResult<GetMsgScooterOutData> WebResult = new WebResult<GetMsgScooterOutData>();
        WebResult.setErrorCode(WebResult.HTTP_FAILED);

        GetMsgScooterInData inData = new GetMsgScooterInData();
        inData.setTokenData(tokenData);
        inData.scooterId = scooterInstaceId;
        inData.lastSyncTime = lastSyncTime;
        RawWebResponse response = invoke("MessageCenter/GetMessage", inData.toJson(), 30000);
        int code = response.getCode();
        AppLog.debugTagged("Scooter Message", "[WebApi] response: " + response.getBody());
        switch (code) {
            case 200:
                GetMsgScooterOutData resultData = GetMsgScooterOutData.fromJson(response.getBody());
                if (resultData != null) {
                    WebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    WebResult.setData(resultData);
                }
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody(), System.currentTimeMillis());
                if (error != null) {
                    WebResult.setError(error);
                }
                break;
        }
        return WebResult;
    }

    /**
     * Gets the DP rating data.
     *
     * @param tokenData        the token data
     * @param deviceTokenData  the device token data
     * @param scooterInstaceId scooter id
     * @param couponIdList     vm id list
     * @return the web result
     */
    @Override
    public WebResult<GetDPRatingDataOutDataV2> getDpRating(TokenData tokenData, DeviceTokenData deviceTokenData, String scooterInstaceId, String[] couponIdList) {
        WebResult<GetDPRatingDataOutDataV2> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);

        String configKey = PackageXorCodec.decode("");
        GetDPRatingDataInDataV2 inData = new GetDPRatingDataInDataV2();
        // The scooter id is sent as a String, and the caller's coupon id array goes into the
        // VmIdList field unchanged.
        inData.ScooterId = scooterInstaceId;
        inData.VmIdList = couponIdList;
        inData.setTokenData(tokenData);
        // The request carries both the user token and the device token.
        inData.setDeviceTokenData(deviceTokenData);

        RawWebResponse response = invoke(configKey, inData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi] GetRatingData result: " + resultBody);
                GetDPRatingDataOutDataV2 outData = GetDPRatingDataOutDataV2.fromJson(resultBody);
                if (outData != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(outData);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] GetRatingData err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] GetRatingData skip result: " + response.getCode() + "," + response.getBody());
                break;
        }
        return webResult;
    }

    /**
     * Registers the GCM id for the scooter.
     *
     * @param tokenData    the token data
     * @param mobileDongle the registration id
     * @param scooterId    scooter id
     * @return 0 on success, 6 on an empty id, the server error code, or -1 / Integer.MAX_VALUE on failure
     */
    @Override
    public int bindScooterWithCode(TokenData tokenData, String mobileDongle, UUID scooterId) {
        // Rejected before the request is built, so a null or empty id causes no network call.
        if (mobileDongle == null || mobileDongle.equals("")) {
            return 6;
        }

        GcmRegInData inData = new GcmRegInData(mobileDongle, scooterId);
        inData.setTokenData(tokenData);
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 10000);

        int retCode;
        switch (response.getCode()) {
            case 200:
                GcmRegOutData gcmOut = GcmRegOutData.fromJson(response.getBody());
                if (gcmOut != null) {
                    // Same mapping as submitScooterTask: result true gives 0 and false gives
                    // Integer.MAX_VALUE; a timeout ends as -1 through the default branch.
                    retCode = gcmOut.getResult() ? 0 : Integer.MAX_VALUE;
                } else {
                    retCode = -1;
                }
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                retCode = error.getCode();
                break;
            default:    // unknown error
                retCode = -1;
        }
        return retCode;
    }

    /**
     * Sends scooterId with mobileDongle as PairId and returns 0, the 249 ErrorData code or -1. The
     * cached plates and scooter update are then cleared whatever the outcome, even after a failed
     * or timed-out request.
     */
    @Override
    public int unbindScooterWithCode(TokenData tokenData, UUID scooterId, String mobileDongle) {
        // A null scooterId returns 6 before any request, and the caches below are not cleared on
        // that path.
        if (scooterId == null) {
            return 6;
        }

        SetScooterInfoInData inData = new SetScooterInfoInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.PairId = mobileDongle;

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 10000);
        int retCode = -1;
        switch (response.getCode()) {
            case 200:
                retCode = 0;
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                retCode = error.getCode();
                break;
            default:
                retCode = -1;
        }
        AppLog.debug("WebApiImpl setScooterInfo-" + response.getCode() + "," + scooterId + "," + mobileDongle);

        // Clearing runs after the response code is known but does not depend on it.
        WebApiCache cache = WebApiCache.getInstance();
        cache.clearPlates();
        cache.clearScooterUpdate();
        return retCode;
    }

    /**
     * Gets the scooter firmware info.
     *
     * @param tokenData the token data
     * @param scooterId scooter id
     * @param version last fw version
     * @return WebResult<GetScooterFwInfoOutData>
     * @see WebResult
     */
    @Override
    public WebResult<GetScooterFwInfoOutData> getScooterFwInfo(TokenData tokenData, UUID scooterId, String version) {
        WebResult<GetScooterFwInfoOutData> WebResult = new WebResult<>();
        WebResult.setErrorCode(WebResult.HTTP_FAILED);

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        // Expiry-only gate: a fresh cached entry is returned even if scooterId or version differ
        // from the request that filled it, since getScooterFwInfo reads the cache without
        // arguments.
        boolean bExpire = WebApiCache.getInstance().isExpired(configKey);
        if (bExpire) {
            GetScooterFwInfoInData inData = new GetScooterFwInfoInData();
            inData.ScooterId = scooterId;
            inData.FWVersion = version;
            inData.setTokenData(tokenData);
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                GetScooterFwInfoOutData data;
                if (!response.isFromCache()) {
                    String resultBody = response.getBody();
                    AppLog.debug("[WebApi] getScooterFwInfo result: " + resultBody);
                    data = GetScooterFwInfoOutData.fromJson(resultBody);
                    // The raw body is cached before the null check, so an unparsable body is
                    // stored too.
                    WebApiCache.getInstance().setScooterFwInfo(resultBody);
                } else {
                    data = WebApiCache.getInstance().getScooterFwInfo();
                }
                if (data != null) {
                    WebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    WebResult.setData(data);
                } else {
                    AppLog.warn("[WebApi] getScooterFwInfo result:outData is null");
                    WebResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] getScooterFwInfo err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] getScooterFwInfo skip result: " + response.getCode());
        }
        return WebResult;
    }

    /**
     * Call api and return <T extends CachedResult>
     *
     * @param action      url
     * @param inData      Serialized data
     * @param resultClass WebResult<T>
     * @return return <T extends CachedResult>
     * @see WebApiCache
     */
    public <T extends CachedResult> WebResult invokeTyped(String action, JsonSerializable inData, Class<T> resultClass) {
        // Delegates with a fixed key; getBillingStatistics is the caller that supplies its own
        // key.
        return invokeCachedTyped(action, inData, resultClass, "");
    }

    /**
     * Returns the result WebApiCache holds for resultClass and key when it is non-null, with no
     * request and no expiry check in this method. Otherwise it posts with the 30-second client,
     * and a 200 that parses to a non-null result is stored under the same pair and returned as
     * success. The raw WebResult return type lets callers return it as their typed result through
     * an unchecked conversion.
     */
    public <T extends CachedResult> WebResult invokeCachedTyped(String action, JsonSerializable inData, Class<T> resultClass, String key) {
        T cachedResult = WebApiCache.getInstance().getCachedResultForKey(resultClass, key);

        if (cachedResult != null) {
            WebResult webResult = new WebResult<>();
            webResult.setErrorCode(WebResult.HTTP_SUCCESS);
            webResult.setData(cachedResult);
            return webResult;
        } else {
            RawWebResponse response = invoke(action, inData.toJson(), 30000);
            if (response.getCode() == 200) {
                AppLog.debugTagged("WebApiImpl", action + ":" + response.getBody());
                // CachedResult.fromJson is given the target class; a null parse skips caching and
                // falls through to the failure path below.
                cachedResult = CachedResult.fromJson(response.getBody(), resultClass);
                if (cachedResult != null) {
                    WebApiCache.getInstance().putResultForKey(resultClass, key, cachedResult);
                    WebResult webResult = new WebResult<>();
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(cachedResult);
                    return webResult;
                }
            }
            WebResult webResult = new WebResult<>();
            webResult.setErrorCode(WebResult.HTTP_FAILED);
            // ErrorData is parsed from whatever body exists: a 249 error body, a 200 body that did
            // not parse as resultClass, or the unset body after a timeout.
            webResult.setError(ErrorData.fromJson(response.getBody()));
            return webResult;
        }
    }

    /**
     * Get a security key
     *
     * @param tokenData the token data
     * @return the web result
     */
    @Override
    public WebResult<GetSecurityKeyOutData> getSecurityKey(TokenData tokenData, UUID scooterId) {
        WebResult<GetSecurityKeyOutData> webResult = new WebResult<>();
        GetSecurityKeyInData requestInputData = new GetSecurityKeyInData();
        requestInputData.setTokenData(tokenData);
        requestInputData.ScooterId = scooterId;
        String configKey = PackageXorCodec.decode("");

        RawWebResponse response;
        // Only when isSameSecurityKeyRequest is true can the cache answer; any other request is
        // posted with the 30-second client.
        boolean isExpired = WebApiCache.getInstance().isSameSecurityKeyRequest(requestInputData) ?
                WebApiCache.getInstance().isExpired(configKey) : true;

        if (isExpired) {
            response = invoke(configKey, requestInputData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                GetSecurityKeyOutData data;
                String body = response.getBody();
                // Logs only that a result arrived, never the key material in the body.
                AppLog.warn("[WebApi] getSecurityKey result received");
                if (!response.isFromCache()) {
                    data = GetSecurityKeyOutData.fromJson(body);
                    // The raw body is stored with scooterId before the null check.
                    WebApiCache.getInstance().setSecurityKey(body, scooterId);
                } else {
                    data = WebApiCache.getInstance().getSecurityKey();
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                }
                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
        }
        return webResult;
    }

    /**
     * Accepts the EULA (End-User License Agreement)
     *
     * @param tokenData the token data
     * @param AppEulaId EULA id
     * @param version   EULA version
     * @return the web result
     */
    @Override
    public WebResult<AppEulaAcceptOutData> acceptAppEula(TokenData tokenData, String AppEulaId, String version) {
        WebResult<AppEulaAcceptOutData> WebResult = new WebResult<>();
        WebResult.setErrorCode(-1);
        AppEulaAcceptInData requestInputData = new AppEulaAcceptInData();
        requestInputData.AppEulaId = AppEulaId;
        requestInputData.Version = version;
        // DeviceType 0 matches the value verifyAppEula sends.
        requestInputData.DeviceType = 0;
        // UserAccepted is always true, so this method can only record acceptance, never a refusal.
        requestInputData.UserAccepted = true;
        requestInputData.setTokenData(tokenData);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), requestInputData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultCode = response.getBody();
                AppLog.debug("[WebApi] appEulaAccept result: " + resultCode);
                AppEulaAcceptOutData data = AppEulaAcceptOutData.fromJson(resultCode);
                if (data != null) {
                    WebResult.setErrorCode(0);
                    WebResult.setData(data);
                }
                break;
            case 249:
                AppLog.debug("[WebApi] appEulaAccept err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] appEulaAccept skip result: " + response.getCode() + response.getCode() + "," + response.getBody());
                break;
        }
        return WebResult;
    }

    /**
     * Gets the billing statistics of the scooter.
     *
     * @param tokenData the token data
     * @param scooterId Scooter Id
     * @return the billing statistics
     */
    @Override
    public WebResult<GetBillingStatistics> getBillingStatistics(TokenData tokenData, UUID scooterId) {
        BillingStatisticsRequest request = new BillingStatisticsRequest(tokenData, scooterId);
        // Passes a fixed numeric literal, turned into a String, as the cache key, so this call
        // reads and writes a different invokeCachedTyped slot than the fixed key invokeTyped uses.
        return invokeCachedTyped(PackageXorCodec.decode(""), request,
                GetBillingStatistics.class, String.valueOf(1598889600L));
    }


    /**
     * Reports an ad visit for the scooter.
     *
     * @param tokenData the token data
     * @param ScooterId Scooter Id
     * @param VisitId   ad id
     * @return 0 on success, 6 on a missing id, the server error code, or -1 on communication failure
     */
    @Override
    public int transferScooter(TokenData tokenData, UUID ScooterId, UUID VisitId) {
        // Both ids are required; either one null returns 6 with no request.
        if (ScooterId == null || VisitId == null) {
            return 6;
        }

        int retCode = -1;
        VisitAdInData inData = new VisitAdInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = ScooterId;
        // VisitId is sent in the request's MobAdId field.
        inData.MobAdId = VisitId;
        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 10000);
        switch (response.getCode()) {
            case 200:
                retCode = 0;
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                retCode = error.getCode();
                break;
            default:
                retCode = -1;
        }
        return retCode;
    }

    /**
     * Get the plates list
     *
     * @param tokenData the token data
     * @return the plates
     */
    @Override
    public WebResult<PlateData[]> getPlates(TokenData tokenData, boolean forceUpdate) {

        WebResult<PlateData[]> WebResult = new WebResult<>();
        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        boolean bExpire = WebApiCache.getInstance().isExpired(configKey);
        // forceUpdate skips the expiry result and always posts. For example, with an unexpired
        // entry, forceUpdate false returns the cached plates, while forceUpdate true sends a
        // request and stores the new body on 200.
        if (forceUpdate || bExpire) {
            GetPlatesInData inData = new GetPlatesInData();
            inData.setTokenData(tokenData);
            response = invoke(configKey, inData.toJson(), 30000);
        } else {
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }

        switch (response.getCode()) {
            case 200:
                GetPlatesOutData data;
                if (!response.isFromCache()) {
                    String resultCode = response.getBody();
                    AppLog.warn("[WebApi] getOwnPlates result: " + resultCode);

                    data = GetPlatesOutData.fromJson(resultCode);
                    // The raw body is cached before the null check, so an unparsable body is
                    // stored too.
                    WebApiCache.getInstance().setPlates(resultCode);
                } else {
                    data = WebApiCache.getInstance().getPlates();
                    AppLog.warn("[WebApi] getOwnPlates result2: " + (data != null ? data.toJson() : null));
                }
                if (data != null) {
                    WebResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    // Only the Plates array is returned, and it can be null even with
                    // HTTP_SUCCESS.
                    WebResult.setData(data.Plates);
                } else {
                    AppLog.warn("[WebApi] getOwnPlates result:outData is null");
                    WebResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249: {
                String resultCode = response.getBody();
                AppLog.warn("[WebApi] getOwnPlates result: " + resultCode + ", code=" + response.getCode());
                WebResult.setError(ErrorData.fromJson(resultCode));
                break;
            }
            default:
                AppLog.warn("[WebApi] getOwnPlates result: unknown=" + response.getCode());
                WebResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return WebResult;
    }

    /**
     * Uploads the scooter faults.
     *
     * @param tokenData     the token data
     * @param scooterId     scooter id
     * @param scooterFaults scooter faults
     * @return 0 on success, the server error code, or -1 on communication failure
     */
    @Override
    public int updateScooterStatus(TokenData tokenData, UUID scooterId, ScooterFaults scooterFaults) {
        // When Utils.isFeatureDisabled returns true, the method reports success (0) without
        // sending anything.
        if (Utils.isFeatureDisabled()) {
            return 0;
        }

        int retCode = -1;
        SetScooterFaultsInData inData = new SetScooterFaultsInData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.Faults = new ScooterFaultData();
        // Faults are sent as XML text inside the JSON request, with their last-update time beside
        // them; scooterFaults has to be non-null, or the toXml call throws.
        inData.Faults.Data = scooterFaults.toXml();
        inData.Faults.Time = scooterFaults.getLastUpdate();
        AppLog.warn("[WebApi] setScooterFaultsV2: " + inData.Faults.Data);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 10000);
        switch (response.getCode()) {
            case 200:
                retCode = 0;
                break;
            case 249:
                ErrorData error = ErrorData.fromJson(response.getBody());
                retCode = error.getCode();
                break;
            default:
                retCode = -1;

        }
        return retCode;
    }

    /**
     * User get Vm Maintenance Station Schedule
     *
     * @param tokenData the token data
     * @return GetVmMaintenanceOutData web result
     * @see GetVmMaintenanceOutData
     */
    @Override
    public WebResult<GetVmMaintenanceOutData> getVmMaintenance(TokenData tokenData) {
        RawWebResponse response = invoke(
                PackageXorCodec.decode(""),
                new GetVmMaintenanceInData(tokenData).toJson(),
                30000
        );

        WebResult<GetVmMaintenanceOutData> webResult = new WebResult<>();
        webResult.setErrorCode(WebResult.HTTP_FAILED);
        switch (response.getCode()) {
            case 200:
                GetVmMaintenanceOutData data = GetVmMaintenanceOutData.fromJson(response.getBody());
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                } else {
                    // As in getVmImageList, a 200 body that does not parse as the expected model
                    // is parsed again as ErrorData.
                    webResult.setError(ErrorData.fromJson(response.getBody()));
                }

                break;
            case 249:
                webResult.setError(ErrorData.fromJson(response.getBody()));
                break;
            default:
                break;
        }
        return webResult;
    }

    /**
     * Applcation will change Eula (End-User License Agreement) state
     *
     * @param tokenData the token data
     * @param scooterId Scooter Id
     * @param eulaState Eula state
     * @return the web result
     */
    @Override
    public WebResult<SetEulaStateData> setEulaState(TokenData tokenData, UUID scooterId, int eulaState) {
        AppLog.debug("[WebApi] setEulaState");
        SetEulaStateData inData = new SetEulaStateData();
        inData.setTokenData(tokenData);
        inData.ScooterId = scooterId;
        inData.EulaState = eulaState;

        WebResult<SetEulaStateData> WebResult = new WebResult<>();
        WebResult.setErrorCode(-1);
        AppLog.warn("[WebApi] setEulaState inData: scooterId=" + scooterId + ", eulaState=" + eulaState);

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 30000);
        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                AppLog.debug("[WebApi] setEulaState result: " + resultBody);
                SetEulaStateData data = SetEulaStateData.fromJson(resultBody);
                // On 200, the cached EULA state's CachedTime is set to now in the default time
                // zone, before the reply body is checked.
                WebApiCache.getInstance().getEulaState().CachedTime = DateTime.now();
                if (data == null) {
                    AppLog.errorTagged("WebApiImpl","outData = null");
                }
                // Success is set on any 200, even when the body parses to null; the null is only
                // logged.
                WebResult.setErrorCode(0);
                WebResult.setData(data);
                break;
            case 249:
                AppLog.debug("[WebApi] setEulaState err result: CODE_ERROR_DATA:" + response.getCode() + "," + response.getBody());
                break;
            default:
                AppLog.debug("[WebApi] setEulaState skip result: " + response.getCode());
        }
        return WebResult;
    }

    /**
     * Refresh OAuth2 Access Token
     *
     * @param oauthToken Old OAuth2 token data
     * @return Refresh result WebResult<OAuth2TokenData>
     * @see OAuth2TokenData
     * @see WebResult
     */
    @Override
    public WebResult<OAuth2TokenData> refreshOAuth2Token(OAuth2TokenData oauthToken) {
        WebResult<OAuth2TokenData> result = new WebResult<>();
        if (oauthToken == null) {
            result.setErrorCode(6);
            return result;
        }

        RefreshTokenInData inData = new RefreshTokenInData();
        // Only the user id and refresh token of the old token are sent; no other field of it goes
        // into the request.
        inData.setUserId(oauthToken.getUserId());
        inData.setRefreshToken(oauthToken.getRefreshToken());
        // The version string is a literal in this code, sent unchanged on every refresh.
        inData.setVersion("2.20.2.575.4002");

        RawWebResponse response = invoke(PackageXorCodec.decode(""), inData.toJson(), 10000);
        switch (response.getCode()) {
            case 200:
                String responseBody = response.getBody();
                AppLog.warnTagged("WebApiImpl", "refreshToken response received");

                try {
                    OAuth2TokenData data = OAuth2TokenData.fromJson(responseBody);
                    if (data != null) {
                        result.setErrorCode(WebResult.HTTP_SUCCESS);
                        result.setData(data);
                    } else {
                        // No data from WebApi.
                        result.setErrorCode(WebResult.HTTP_FAILED);
                    }
                } catch (Exception ex) {
                    result.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                // responseBody reuses the variable declared in the 200 case, which the shared
                // switch block scope allows.
                responseBody = response.getBody();
                AppLog.warnTagged("WebApiImpl", "refreshToken response: CODE_ERROR_DATA " + responseBody);
                result.setError(ErrorData.fromJson(responseBody));
                break;
            default:
                AppLog.warnTagged("WebApiImpl", "refreshToken response unknown error: " + response.getCode());
                result.setErrorCode(WebResult.HTTP_FAILED);
        }
        return result;
    }

    /**
     * Checks whether the error code is fatal and requires a logout; some codes are also reported to analytics.
     *
     * @return true if the code requires a logout
     */
    @Override
    public boolean isRetryableCode(int errorCode){
        // Codes 10, 9, 2 and 4 each log a logout reason to analytics before the decision below;
        // logging does not affect the returned value.
        if(errorCode == 10){
            AnalyticsLogger.logAppLogout(AuthErrorType.APP_VERSION_INVALID);
        }else if(errorCode == 9){
            AnalyticsLogger.logAppLogout(AuthErrorType.USER_FORBIDDEN);
        }else if(errorCode == 2){
            AnalyticsLogger.logAppLogout(AuthErrorType.NO_ACCOUNT);
        }else if(errorCode == 4){
            AnalyticsLogger.logAppLogout(AuthErrorType.TOKEN_INVALID);
        }

        // Returns true for exactly 2, 3, 7, 8, 9 and 10. For example, 3 returns true with no
        // analytics event, while 4 logs TOKEN_INVALID and returns false.
        switch (errorCode) {
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                AppLog.debug("isFatalToLogoutError():" + errorCode);
                return true;
        }
        return false;
    }

    /**
     * fetch ScooterUpdate
     *
     * @param tokenData the token data
     * @param scooterId scooter id
     * @param faultSnapTime fault SnapTime
     * @param dataSnapTime data SnapTime
     * @param walletSnapTime wallet SnapTime
     * @param maintenanceSettingKeep maintenance rule parameter
     * @param assetSnap asset snap
     * @return return WebResult<ScooterUpdateOutData>
     * @see WebResult
     */
    @Override
    public WebResult<ScooterUpdateOutData> updateScooterSettings(TokenData tokenData, UUID scooterId, DateTime faultSnapTime,
                                                                 DateTime dataSnapTime, DateTime walletSnapTime,
                                                                 MaintenanceSettingKeep maintenanceSettingKeep, AssetSnap assetSnap) {
        WebResult<ScooterUpdateOutData> webResult = new WebResult<>();

        RawWebResponse response;
        String configKey = PackageXorCodec.decode("");
        ScooterUpdateInData inData = new ScooterUpdateInData();
        inData.ScooterId = scooterId;
        inData.FaultSnapTime = faultSnapTime;
        inData.DataSnapTime = dataSnapTime;
        inData.WalletSnapTime = walletSnapTime;
        inData.MaintenanceSettingKeep = new MaintenanceSettingKeep();
        inData.MaintenanceSettingKeep = maintenanceSettingKeep;
        inData.AssetSnap = assetSnap;
        // This JSON is serialized before setTokenData runs, so the logged input does not include
        // the token data.
        AppLog.debug("[WebApi] getScooterUpdate inputData: " + inData.toJson());
        inData.setTokenData(tokenData);

        // The same-request check runs after the token is set; when it is false the request is
        // always posted.
        boolean isExpired = WebApiCache.getInstance().isSameScooterUpdateRequest(inData) ?
                WebApiCache.getInstance().isExpired(configKey) : true;
        if(isExpired){
            response = invoke(configKey, inData.toJson(), 30000);
        }else{
            response = new RawWebResponse();
            response.setCode(200);
            response.setFromCache(true);
        }
        WebApiCache cache = WebApiCache.getInstance();
        // The cache's assetSnap is overwritten with this call's value on every path, before the
        // status is known, including failures and cache hits.
        cache.assetSnap = inData.AssetSnap;

        switch (response.getCode()) {
            case 200:
                String resultBody = response.getBody();
                ScooterUpdateOutData data;
                if(!response.isFromCache()) {
                    AppLog.warn("[WebApi] getScooterUpdate(HTTP_OK): " + resultBody);
                    data = ScooterUpdateOutData.fromJson(resultBody);
                    // setScooterUpdate takes scooterId first and then the body, stored before the
                    // null check.
                    WebApiCache.getInstance().setScooterUpdate(scooterId,resultBody);
                } else {
                    data = WebApiCache.getInstance().getScooterUpdate();
                    AppLog.warn("[WebApi] getScooterUpdate(cache): " + (data == null ? null : data.toJson()));
                }
                if (data != null) {
                    webResult.setErrorCode(WebResult.HTTP_SUCCESS);
                    webResult.setData(data);
                } else {
                    AppLog.warn("[WebApi] getScooterUpdate result:outData is null");
                    webResult.setErrorCode(WebResult.HTTP_FAILED);
                }
                break;
            case 249:
                resultBody = response.getBody();
                AppLog.warn("[WebApi] getScooterUpdate(249) result: " + resultBody);
                webResult.setError(ErrorData.fromJson(resultBody));
                break;
            default:
                AppLog.warn("[WebApi] getScooterUpdate(fail) result: " + response.getBody()+","+response.getCode());
                webResult.setErrorCode(WebResult.HTTP_FAILED);
        }
        return webResult;
    }

    /**
     * Get scooter state
     *
     * @param tokenData the token data
     * @param scooterId scooter id
     * @return return WebResult<ScooterFaults>
     * @see WebResult
     */
    @Override
    public WebResult<ScooterFaults> getScooterStatus(TokenData tokenData, UUID scooterId) {
        WebResult<ScooterFaults> WebResult = new WebResult<ScooterFaults>();

        // Reuses getScooterFault and copies its error as is, so the HTTP_FAILED default and the
        // log-only 249 handling come from there.
        WebResult<ScooterFaultOutDataV2> resultGetScooterFault = getScooterFault(tokenData, scooterId);
        WebResult.setError(resultGetScooterFault.getError());

        if (resultGetScooterFault.getError().getCode() == WebResult.HTTP_SUCCESS) {
            ScooterFaultOutDataV2 fault = resultGetScooterFault.getData();
            ScooterFaults faultData = null;
            // A successful reply with no fault payload, or with XML that fromXml turns into null,
            // ends as success with null data.
            if (fault != null && fault.Data != null) {
                AppLog.warn("[WebApi] scooter fault: " + fault.Data + "," + fault.Time);
                faultData = ScooterFaults.fromXml(fault.Data);
                if (faultData != null) {
                    // The fault's Time is copied onto the parsed faults as their last update, the
                    // counterpart of updateScooterStatus sending getLastUpdate as Faults.Time.
                    faultData.setLastUpdate(fault.Time);
                }
            }
            WebResult.setData(faultData);
        }
        return WebResult;
    }

    /**
     * Third invokeCached caller, with its own literal action; the WebResult constructor reads the
     * status and body as GetRidingProfileListOutData.
     */
    @Override
    public WebResult<GetRidingProfileListOutData> getRidingProfileList(TokenData tokenData, UUID scooterId) {
        RawWebResponse response = invokeCached("Web/GetRidingProfileList", new ScooterSpecifiedRequest(tokenData, scooterId), 30000);
        return new WebResult<>(response, GetRidingProfileListOutData.class);
    }
}
