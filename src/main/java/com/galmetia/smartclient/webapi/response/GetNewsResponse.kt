/*
 * Paged news response with a request ID, page limit, total count and news items, cached through
 * the CachedResult base.
 */
package com.galmetia.smartclient.webapi.response

import com.galmetia.smartclient.webapi.model.CachedResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike the other keys, "requestId" is matched in lowercase.
 */
data class GetNewsResponse(
    @SerializedName("requestId") @Expose val requestId: String = "",
    @SerializedName("Limit") @Expose val limit: Int = 0,
    @SerializedName("TotalCount") @Expose val totalCount: Int = 0,
    @SerializedName("Data") @Expose val data: List<NewsData> = listOf()
) : CachedResult()
