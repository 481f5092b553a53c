/*
 * Account data returned by a login, read by Gson under capitalized JSON keys, with each field
 * defaulting to an empty string or a null token.
 */
package com.galmetia.smartclient.connect.data

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, the class gets a no-argument constructor, so keys absent from
 * the JSON keep these defaults.
 */
data class GGRConnectLoginDataAccountData(
    @SerializedName("DataCompany")
    val dataCompany: String = "",
    @SerializedName("ScooterId")
    val scooterId: String = "",
    @SerializedName("Email")
    val email: String = "",
    @SerializedName("Username")
    val username: String = "",
    @SerializedName("PhotoUrl")
    val photoUrl: String = "",
    @SerializedName("ServiceUrl")
    val serviceUrl: String = "",
    @SerializedName("TokenData")
    val tokenData: GGRConnectLoginOAuth2TokenData? = null
)
