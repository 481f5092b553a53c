/*
 * Retrofit interface whose calls return an RxJava Single of the full Response, so callers see the
 * status code as well as the body; no request is sent until the Single is subscribed.
 */
package com.galmetia.smartclient.cache;

import com.galmetia.smartclient.webapi.model.vm.VmGreenHourRequest;
import com.galmetia.smartclient.webapi.response.GetVmGreenHourInfoListResponse;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface VmService {
    @POST("Web/GetVmGreenHour")
    Single<Response<GetVmGreenHourInfoListResponse>> getVmGreenHourInfo(
            @Body VmGreenHourRequest inData);

    @GET
    Single<Response<ResponseBody>> getByUrl(@Url String url);
}
