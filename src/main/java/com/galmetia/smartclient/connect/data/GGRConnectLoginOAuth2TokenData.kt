/*
 * Holds the user id, tokens and expiry from a login, and is usable anywhere DashboardLoginData is
 * expected.
 */
package com.galmetia.smartclient.connect.data

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import login.DashboardLoginData
import java.util.UUID

/**
 * Generated equals and hashCode compare the token arrays by reference, not by content.
 */
data class GGRConnectLoginOAuth2TokenData(
    @SerializedName("UserId")
    override val userId: UUID,
    @SerializedName("accessToken")
    override val accessToken: ByteArray,
    @SerializedName("refreshToken")
    override val refreshToken: ByteArray,
    @SerializedName("expireTime")
    override val expireTime: DateTime
) : DashboardLoginData
