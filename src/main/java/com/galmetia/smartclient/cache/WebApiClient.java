/*
 * Declares the synchronous web API calls the app depends on, leaving transport, caching and JSON
 * handling to implementations. Most calls hand back a WebResult, whose isSuccess is true only when
 * its error code is 0; a few return a bare int code or nothing at all. Every call except
 * isRetryableCode and the two OAuth2 token calls takes a nullable TokenData first, so callers may
 * issue them without a token.
 */
package com.galmetia.smartclient.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmetia.smartclient.ad.GetAdOutData;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.webapi.model.AppEulaAcceptOutData;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyOutData;
import com.galmetia.smartclient.webapi.model.AssetSnap;
import com.galmetia.smartclient.webapi.model.DeviceTokenData;
import com.galmetia.smartclient.webapi.model.GeoPointData;
import com.galmetia.smartclient.webapi.model.GetAppForceUpdateOutData;
import com.galmetia.smartclient.webapi.model.GetBadgeListOutData;
import com.galmetia.smartclient.webapi.model.GetBatteryStatusOnHcOutData;
import com.galmetia.smartclient.webapi.model.GetCurrentWeatherOutData;
import com.galmetia.smartclient.webapi.model.GetDPRatingDataOutDataV2;
import com.galmetia.smartclient.webapi.model.GetErrorCodeBehaviorMappingOutData;
import com.galmetia.smartclient.webapi.model.GetErrorOnHcOutData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.GetFWReleaseNoteOutData;
import com.galmetia.smartclient.webapi.model.GetFotaImageOutData;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.GetKeyExtOutData;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.smartclient.webapi.model.GetMsgScooterOutData;
import com.galmetia.smartclient.webapi.model.GetMsgServiceOutData;
import com.galmetia.smartclient.webapi.model.GetProviderListOutData;
import com.galmetia.smartclient.webapi.model.GetRidingProfileListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterDlcListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterTireListOutData;
import com.galmetia.smartclient.webapi.model.GetScooterFwInfoOutData;
import com.galmetia.smartclient.webapi.model.GetSecurityBoostPinOutData;
import com.galmetia.smartclient.webapi.model.GetSecurityKeyOutData;
import com.galmetia.smartclient.webapi.model.GetServiceCenterOutData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.GetWalletOutData;
import com.galmetia.smartclient.webapi.model.MaintenanceSettingKeep;
import com.galmetia.smartclient.webapi.model.OAuth2InData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterFaultOutDataV2;
import com.galmetia.smartclient.webapi.model.ScooterUpdateOutData;
import com.galmetia.smartclient.webapi.model.SetEulaStateData;
import com.galmetia.smartclient.webapi.model.SetScooterSingDateOutData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.TripStatisticsData;
import com.galmetia.smartclient.webapi.model.VerifyOnboardChargerOutData;
import com.galmetia.smartclient.webapi.model.holiday.GetHolidayOutData;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.galmetia.smartclient.webapi.model.vm.GetVmImageListOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmListOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMapGroupOutData;
import com.galmetia.smartclient.webapi.model.vm.VmData;
import com.galmetia.smartclient.webapi.response.GetBillingRecordResponse;
import com.galmetia.smartclient.webapi.response.GetRidingStatisticResponse;

import java.util.UUID;

import org.joda.time.DateTime;

public interface WebApiClient {
    /**
     * The error code is the only input, so the answer cannot depend on which call failed or on how
     * many times it has been tried.
     */
    boolean isRetryableCode(int errCode);

    /**
     * Sends two challenge byte arrays, one named for the app and one for the scooter, with the
     * scooter id; neither array is annotated, so null handling is left to the implementation.
     */
    WebResult<GetKeyExtOutData> getKeyExt(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid,
            byte[] appChallenge,
            byte[] scooterChallenge);

    /**
     * First of the PIN calls that take two hashed key arrays and a PIN as raw bytes for one
     * scooter.
     */
    WebResult<GetSecurityBoostPinOutData> getSecurityBoostPin(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid,
            byte[] clientHashedSecurityBoostKey1,
            byte[] clientHashedSecurityBoostKey2,
            byte[] pinCode);

    /**
     * Takes the same inputs and returns the same result type as getSecurityBoostPin, so a caller
     * can switch between the two without building or reading anything different.
     */
    WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinV3(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid,
            byte[] clientHashedSecurityBoostKey1,
            byte[] clientHashedSecurityBoostKey2,
            byte[] pinCode);

    /**
     * Needs no key or PIN bytes; besides the token, the non-null scooter UUID and user UUID are
     * the whole input.
     */
    WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinByOwner(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid,
            @NonNull UUID userUuid
    );

    /**
     * Extends the getSecurityBoostPin inputs with a plate string and a separate hashed plate key,
     * and returns the same result type.
     */
    WebResult<GetSecurityBoostPinOutData> getSecurityBoostPinWithPlate(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid,
            byte[] clientHashedSecurityBoostKey1,
            byte[] clientHashedSecurityBoostKey2,
            byte[] pinCode,
            String plate,
            byte[] clientHashedPlateKey
    );

    /**
     * The isDpVm flag is the only input besides token and scooter id.
     */
    WebResult<GetBatteryStatusOnHcOutData> getBatteryStatusOnHc(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid,
            boolean isDpVm);

    WebResult<GetErrorOnHcOutData> getErrorOnHc(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid);

    /**
     * Returns a bare int instead of a WebResult, so the caller gets a status code and no response
     * data.
     */
    int uploadTripStatistics(
            @Nullable TokenData tokenData,
            @NonNull TripStatisticsData tripStatisticsData);

    /**
     * Billing record, riding statistic and billing statistics calls all take just token and
     * scooter id; GetRidingStatisticResponse folds its CurrentBillingCycleFrom into the summary it
     * hands out.
     */
    WebResult<GetBillingRecordResponse> getBillingRecord(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid);

    WebResult<GetRidingStatisticResponse> getRidingStatistic(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid);

    WebResult<GetBillingStatistics> getBillingStatistics(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid);

    /**
     * Selects by an int map-group id rather than a scooter UUID, and also sends a DateTime.
     */
    WebResult<GetVmMapGroupOutData> getVmMapGroup(
            @Nullable TokenData tokenData,
            int mapGroupId,
            DateTime lastUpdateTime);

    /**
     * Sends the caller's cachedTime along with the scooter id; getServiceCenter and getBadgeList
     * take a cachedTime the same way.
     */
    WebResult<GetErrorCodeBehaviorMappingOutData> getErrorCodeBehaviorMapping(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid,
            DateTime cachedTime);

    WebResult<GetRidingProfileListOutData> getRidingProfileList(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid);

    WebResult<GetSecurityKeyOutData> getSecurityKey(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid);

    /**
     * Returns a plain VmData array rather than a response object; both geoPoint and scooterID are
     * marked non-null.
     */
    WebResult<VmData[]> getNearbyVms(
            @Nullable TokenData tokenData,
            @NonNull GeoPointData geoPoint,
            @NonNull UUID scooterID);

    WebResult<GetServiceCenterOutData> getServiceCenter(
            @Nullable TokenData tokenData,
            DateTime cachedTime);

    WebResult<GetMaintenanceSettingOutData> getMaintenanceSetting(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterUid);

    /**
     * Writes an int state for a user UUID, not a scooter, and unlike the int-returning write calls
     * wraps the reply in a WebResult.
     */
    WebResult<SetEulaStateData> setEulaState(
            @Nullable TokenData tokenData,
            @NonNull UUID userId,
            int eulaState);

    /**
     * Asks for several images in one call by passing an array of names.
     */
    WebResult<GetVmImageListOutData> getVmImageList(@Nullable TokenData tokenData, String[] imageNames);

    /**
     * The token is the only input, as for getUserProfile, getProviderList, getVmMaintenance,
     * getHoliday and getAppForceUpdate.
     */
    WebResult<GetWalletOutData> getWallet(
            @Nullable TokenData tokenData);

    WebResult<GetUserProfileOutData> getUserProfile(
            @Nullable TokenData tokenData);

    WebResult<ScooterData> getScooter(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId);

    /**
     * Sends three separate DateTime values, one per settings group named by its parameter, plus a
     * MaintenanceSettingKeep and an AssetSnap, in a single call.
     */
    WebResult<ScooterUpdateOutData> updateScooterSettings(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId,
            DateTime goparkingCacheTime,
            DateTime serviceSettingCacheTime,
            DateTime searchRadiusCacheTime,
            MaintenanceSettingKeep keepObj,
            AssetSnap snapObj
    );

    /**
     * bannerClass is a non-null string; width and height are plain ints whose unit the signature
     * does not fix.
     */
    WebResult<GetAdOutData> getAd(@Nullable TokenData tokenData,
                                  @NonNull UUID scooterUid,
                                  @NonNull String bannerClass,
                                  int width,
                                  int height);

    WebResult<GetVmListOutData> getVmList(
            @Nullable TokenData tokenData,
            DateTime lastUpdatedTime);

    /**
     * Takes scooter id then code, while bindScooterWithCode takes code then scooter id; the
     * differing types make the compiler catch a swap.
     */
    int unbindScooterWithCode(@Nullable TokenData tokenData, @NonNull UUID scooterUid, @NonNull String scooterCode);

    WebResult<GetProviderListOutData> getProviderList(
            @Nullable TokenData tokenData);

    /**
     * Returns ScooterFaults, the same type updateScooterStatus sends, whereas getScooterFault
     * returns ScooterFaultOutDataV2.
     */
    WebResult<ScooterFaults> getScooterStatus(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId);

    WebResult<ScooterFaultOutDataV2> getScooterFault(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId);

    /**
     * Besides cachedTime, takes two int arrays, privilegeTypes and subtypes, with the scooter id.
     */
    WebResult<GetBadgeListOutData> getBadgeList(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId,
            DateTime cachedTime, int[] privilegeTypes, int[] subtypes);

    /**
     * getMsgScooter and getMsgService take the same inputs, including a SearchStartTime spelled
     * with a capital S.
     */
    WebResult<GetMsgScooterOutData> getMsgScooter(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId,
            DateTime SearchStartTime);

    WebResult<GetScooterFwInfoOutData> getScooterFwInfo(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId,
            String version);

    /**
     * Takes a DeviceTokenData in place of a scooter id, plus a version string and an array of
     * feature names; neither inData nor the array is marked non-null.
     */
    WebResult<GetDPRatingDataOutDataV2> getDpRating(@Nullable TokenData tokenData,
                                                    DeviceTokenData inData,
                                                    String latestVersion,
                                                    String[] featuredList);

    WebResult<GetMsgServiceOutData> getMsgService(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId,
            DateTime SearchStartTime);

    WebResult<GetVmMaintenanceOutData> getVmMaintenance(@Nullable TokenData tokenData);

    WebResult<GetFotaImageOutData> getFotaImage(
            @Nullable TokenData tokenData,
            UUID scooterId,
            byte[] activationCode,
            byte[] secureActivationCode,
            String provider);

    /**
     * Shares the scooterId and provider inputs with getFotaImage and adds an image version string
     * and the isEssrEnable flag.
     */
    WebResult<GetFWReleaseNoteOutData> getFwReleaseNote(
            @Nullable TokenData tokenData,
            UUID scooterId,
            String imgVersion,
            String provider,
            boolean isEssrEnable);

    WebResult<GetHolidayOutData> getHoliday(@Nullable TokenData tokenData);

    WebResult<GetScooterDlcListOutData> getScooterDlcList(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId);

    WebResult<GetScooterTireListOutData> getScooterTireList(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId);

    /**
     * Sends a start DateTime together with the clearDLC flag in one request.
     */
    WebResult<SetScooterSingDateOutData> setScooterSingDate(
            @Nullable TokenData tokenData,
            UUID scooterId,
            DateTime dlcStartTime,
            boolean clearDLC);

    WebResult<GetAppForceUpdateOutData> getAppForceUpdate(@Nullable TokenData tokenData);

    /**
     * submitScooterCommand and submitScooterTask both take an action string and a scooter id, but
     * in opposite order; the differing types make the compiler catch a swap.
     */
    int submitScooterCommand(@Nullable TokenData tokenData, UUID scooterId, String action);

    int bindScooterWithCode(@Nullable TokenData tokenData, String code, UUID scooterId);

    /**
     * Takes two UUIDs in a row, scooter then user; swapping them still compiles, so argument order
     * must be checked at each call site.
     */
    int transferScooter(@Nullable TokenData tokenData, UUID scooterId, UUID userId);

    int submitScooterTask(@Nullable TokenData tokenData, String action, UUID scooterId);

    /**
     * Returns void, as unpairScooter does, so the caller gets no result to check.
     */
    void reportScooterEvent(@Nullable TokenData tokenData, UUID scooterId, int eventType, DateTime cachedTime);

    int updateScooterStatus(@Nullable TokenData tokenData, UUID scooterId, ScooterFaults scooterStatus);

    void unpairScooter(@Nullable TokenData tokenData, UUID scooterId);

    /**
     * Takes both an int location id and a latitude/longitude pair as doubles.
     */
    WebResult<GetCurrentWeatherOutData> getCurrentWeather(@Nullable TokenData tokenData, int locationId, double latitude, double longitude);

    /**
     * Takes no TokenData; the OAuth2TokenData inside a successful result here is the type
     * refreshOAuth2Token accepts.
     */
    WebResult<OAuth2TokenData> requestOAuth2Token(OAuth2InData inData);

    WebResult<OAuth2TokenData> refreshOAuth2Token(OAuth2TokenData tokenData);

    /**
     * Returns a plain PlateData array; includeUnpaired is the only option the caller sets.
     */
    WebResult<PlateData[]> getPlates(@Nullable TokenData tokenData, boolean includeUnpaired);

    /**
     * Sends a public key as separate modulus and exponent byte arrays, plus an app challenge and
     * an encrypted HMAC, none of them annotated.
     */
    WebResult<VerifyOnboardChargerOutData> verifyOnboardCharger(
            @Nullable TokenData tokenData,
            @NonNull UUID scooterId,
            byte[] appChallenge,
            byte[] publicKeyModule,
            byte[] publicKeyExponent,
            byte[] encryptHmac);

    /**
     * verifyAppEula and getEulaState need only the token, while acceptAppEula also sends version
     * and language strings.
     */
    WebResult<AppEulaVerifyOutData> verifyAppEula(@Nullable TokenData tokenData);

    WebResult<AppEulaAcceptOutData> acceptAppEula(@Nullable TokenData tokenData, String version, String language);

    WebResult<GetEulaStateOutData> getEulaState(@Nullable TokenData tokenData);

    WebResult<GetHomeChargerListOutData> getHomeChargerList(@Nullable TokenData tokenData, UUID scooterId);

}
