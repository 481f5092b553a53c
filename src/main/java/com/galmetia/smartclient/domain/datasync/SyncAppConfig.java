/*
 * Fetches the app configuration for the request's country code and role from the server, checks
 * that the returned setting matches both, and keeps it in a single cache entry under the
 * "SyncAppConfig" key. execute first drops a cached entry that no longer matches. It then runs the
 * request chain: errors are logged, parseResponse checks the response, any failure falls back to
 * the cached entry if there is one, and a successful value is saved back to the cache. getMapper
 * turns the final response into a LoginConfigState that carries the network state, the login type
 * and the parsed setting.
 */
package com.galmetia.smartclient.domain.datasync;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.global.service.AppSetting;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.webapi.CacheManager;
import com.galmetia.smartclient.webapi.request.RequestAppConfig;
import com.galmetia.smartclient.webapi.response.AppConfigsResponse;
import com.google.common.base.Strings;

import h8.SyncResult;

import i8.LoginConfigState;

import lombok.SneakyThrows;

import retrofit2.Response;

import u6.ResponseMapper;

import logging.Logger;

import vb.Single;
import vb.SingleSource;

/**
 * 根據 countryCode 和 role 取得對應的 service config
 */
public class SyncAppConfig extends BaseSyncTask<AppConfigsResponse, SyncResult>
{
    /**
     * Set once in the constructor, this supplies the country code and role that every match check
     * compares against.
     */
    private final RequestAppConfig request;

    public SyncAppConfig(RequestAppConfig request)
    {
        this.request = request;
    }

    public static AppConfigsResponse loadCachedConfig()
    {
        return CacheManager.getInstance().load(AppConfigsResponse.class, "SyncAppConfig", true);
    }

    @Override
    public Single<AppConfigsResponse> execute()
    {

        // This runs before the network call, so a stale, mismatched cache entry is gone before
        // parseResponse or fallbackOnError can return it.
        checkHasMismatchConfig();

        // Order matters here. doOnError sits before map, so it logs only transport errors and not
        // the NoData, ConfigMismatch or DownloadConfigException thrown in parseResponse.
        // onErrorResumeNext still turns all of them into the cached value when one exists, and
        // doOnSuccess runs last, so a cached fallback is written to the cache again.
        return App.getDIComponent().goServer()
                .getAppConfig(request)
                .doOnError(SyncAppConfig::logError)
                .map(this::parseResponse)
                .onErrorResumeNext(this::fallbackOnError)
                .doOnSuccess(this::onSuccess);
    }

    // Drops a cached config that no longer matches the requested country or role
    private void checkHasMismatchConfig()
    {
        if(getCachedResponse() == null) return;

        if(isResponsModismatched(getCachedResponse()))
            clearCache();
    }

    private static void logError(Throwable e)
    {
        Logger.log("", e.getMessage());
    }

    @SneakyThrows
    private AppConfigsResponse parseResponse(Response<AppConfigsResponse> response)
    {
        Logger.log("", response.toString());
        Logger.log("", "response message : " + response.message());
        Logger.log("", "response raw : " + response.raw());
        Logger.log("", "isSuccess : " + response.isSuccessful());

        AppConfigsResponse body = response.body();
        Logger.log("", "Body : " + body);
        Logger.log("", "errorBody : " +response.errorBody());
        // This branch is entered on a failed HTTP status, a code rejected by isSuccessCode, or a
        // missing body. A body whose error data has code 5 becomes NoData. With no cache, the
        // failure becomes a DownloadConfigException that carries the body's codes, or only the
        // HTTP code when there is no body.
        if (!response.isSuccessful() ||
                !isSuccessCode(response.code()) ||
                body == null)
        {
            boolean noData = body != null && body.asErrorData().getCode() == 5;
            if(noData) throw new NoData();

            if(getCachedResponse() == null)
                throw (body != null)
                        ? new DownloadConfigException(body)
                        : new DownloadConfigException(response.code());

            // return cache
            body = getCachedResponse();
        }

        // 檢查是否有符合的條件: cc, role
        AppSetting setting = AppSetting.fromJson(body.rawData);
        // The fresh body, or the cached one from the error branch, is checked here; a setting
        // whose country or role differs from the request throws ConfigMismatch.
        if (!matchesCountry(request, setting) || !matchesRole(request, setting))
            throw new ConfigMismatch();

        return body; // fresh data, or the cached config on failure
    }

    /**
     * Any upstream error, including the exceptions thrown in parseResponse, is replaced by the
     * cached response when one exists; otherwise the original error passes on.
     */
    private SingleSource<AppConfigsResponse> fallbackOnError(Throwable e)
    {
        if (this.getCachedResponse() != null)
            return Single.just(this.getCachedResponse());
        else
            return Single.error(e);
    }

    private void onSuccess(AppConfigsResponse res)
    {
        Logger.log("", "doOnSuccess ==> " + res);
        saveToCache(res);
    }

    @Override
    public ResponseMapper<AppConfigsResponse, SyncResult> getMapper()
    {
        return this::buildResult;
    }

    /**
     * A null response or empty rawData gives a null setting, so the result still carries the
     * network state and login type even without a config.
     */
    private SyncResult buildResult(AppConfigsResponse response)
    {
        AppSetting setting = (response != null && !Strings.isNullOrEmpty(response.rawData))
                ? AppSetting.fromJson(response.rawData)
                : null;

        return new LoginConfigState(NetworkUtils.getNetworkState(), this.request.getTypeAsLoginType(), setting);
    }

    private boolean isResponsModismatched(AppConfigsResponse cachedResponse)
    {
        return isSettingMismatched(AppSetting.fromJson(cachedResponse.rawData));
    }

    private boolean isSettingMismatched(AppSetting setting)
    {
        return  (!matchesCountry(request, setting) ||
                !matchesRole(request, setting));
    }

    /**
     * Both codes must be non-empty and equal ignoring case: a request "TW" matches a setting "tw",
     * while an empty code on either side never matches.
     */
    public boolean matchesCountry(RequestAppConfig request, AppSetting setting)
    {
        return !Strings.isNullOrEmpty(request.countryCode) &&
                !Strings.isNullOrEmpty(setting.country) &&
                request.countryCode.equalsIgnoreCase(setting.country);
    }

    public boolean matchesRole(RequestAppConfig request, AppSetting setting)
    {
        return request.getTypeAsLoginType() == setting.getRoleAsLoginType();
    }

    /**
     * When data is present and the call is not silent, the result is whether that data mismatches
     * the request; a silent call or null data always returns true.
     */
    @Override
    public boolean shouldUseCache(boolean isSilent, AppConfigsResponse data)
    {
        if (data != null && !isSilent)
            return isResponsModismatched(data);

        return true;
    }

    /**
     * Every cache call uses the same class and key, so only one config is cached at a time,
     * whatever the country or role.
     */
    protected void saveToCache(AppConfigsResponse response)
    {
        CacheManager.getInstance().save(AppConfigsResponse.class, "SyncAppConfig", response, true);
    }

    @Override
    public AppConfigsResponse getCachedResponse()
    {
        return loadCachedConfig();
    }

    public void clearCache()
    {
        CacheManager.getInstance().remove(AppConfigsResponse.class, "SyncAppConfig");
    }

    /**
     * The message is built either from the HTTP code alone or from the body's code, service code
     * and error message.
     */
    public static class DownloadConfigException extends Exception
    {
        public DownloadConfigException(int code)
        {
            super("Download config failed. code<" + code + ">");
        }

        public DownloadConfigException(AppConfigsResponse response)
        {
            super("Download config failed. code<" + response.code + ">, service code<" + response.serviceCode + ">, message<" + response.errorMessage);
        }
    }

    public static class ConfigMismatch extends Exception
    {
        public ConfigMismatch()
        {
            super("Download config failed. Wrong country or rule");
        }
    }

    public static class NoData extends Exception{

        public NoData(){
            super("Config not found.");
        }

    }
}
