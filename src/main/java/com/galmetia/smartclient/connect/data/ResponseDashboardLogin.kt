/*
 * Holds the dashboard login reply that Gson fills from JSON keys such as UserId and AccessToken,
 * exposing the user id, tokens and expiry through DashboardLoginData plus a ServiceUrl.
 */
package com.galmetia.smartclient.connect.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import auth.DashboardLoginData
import java.util.UUID

data class ResponseDashboardLogin(
    @Expose @SerializedName("UserId")
    override val userId: UUID,

    @Expose @SerializedName("AccessToken")
    override val accessToken: ByteArray,

    @Expose @SerializedName("RefreshToken")
    override val refreshToken: ByteArray,

    @Expose @SerializedName("ExpiredTime")
    override val expireTime: DateTime,

    @Expose @SerializedName("ServiceUrl")
    val serviceUrl: String
): DashboardLoginData {

    override fun toString(): String {
        // Token contents are left out of the text; only their lengths are shown, since a data class's
        // default toString would print only the ByteArray identities.
        return "ResponseDashboardLogin(userId='$userId', accessToken=<${accessToken.size} bytes>, refreshToken=<${refreshToken.size} bytes>, expiredTime=$expireTime, serviceUrl='$serviceUrl')"
    }
}
