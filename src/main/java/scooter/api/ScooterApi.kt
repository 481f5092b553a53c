/*
 * Retrofit declarations for the scooter backend: two GET calls take the scooter id as a query
 * parameter, and one POST sends a remote-control body. Each call passes the token in the
 * Authorization header and returns an RxJava Single, which emits the parsed response once or
 * fails.
 */
package scooter.api

import com.galmetia.shared.data.remote.requests.RemoterControl
import com.galmetia.shared.data.remote.responses.ScooterCommandResponse
import com.galmetia.shared.data.remote.responses.ScooterInfoResponse
import com.galmetia.shared.data.remote.responses.ScooterLocationResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ScooterApi {

    @GET("/Scooter/Info")
    fun getScooterInfo(
        @Query("scooterId") scooterId: String,
        @Header("Authorization") token: String,
    ): Single<ScooterInfoResponse>

    @GET("/Scooter/Location")
    fun getScooterLocation(
        @Query("scooterId") scooterId: String,
        @Header("Authorization") token: String,
    ): Single<ScooterLocationResponse>

    @POST("/Scooter/RemoteControl")
    fun sendRemoteControl(
        @Header("Authorization") token: String,
        @Body remoterControl: RemoterControl
    ): Single<ScooterCommandResponse>

}
