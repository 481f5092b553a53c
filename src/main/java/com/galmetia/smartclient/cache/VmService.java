package com.galmetia.smartclient.cache;

import com.galmetia.smartclient.webapi.model.vm.VmGreenHourRequest;
import com.galmetia.smartclient.webapi.response.GetVmGreenHourInfoListResponse;

import m.a.m_2;

import p.e0;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit interface. Relative paths resolve against the base URL of the Retrofit instance that
 * creates it.
 */
public interface VmService {
    @POST("Web/GetVmGreenHour")
    m_2<Response<GetVmGreenHourInfoListResponse>> getVmGreenHourInfo(
            @Body VmGreenHourRequest inData);

    @GET
    m_2<Response<e0>> getByUrl(@Url String url);
}
