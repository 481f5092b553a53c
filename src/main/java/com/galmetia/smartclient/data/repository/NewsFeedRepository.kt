/*
 * Loads the latest news by wrapping a goServer.getNews call in a SettingsAdapter, which is given a
 * fresh AuthBase and a cache key, and then chains logging callbacks onto the result of load. The
 * caller's flag decides whether the memory cache is bypassed.
 */
package com.galmetia.smartclient.data.repository

import com.galmetia.smartclient.App
import com.galmetia.smartclient.domain.datasync.SettingsAdapter
import com.galmetia.smartclient.model.AppSession
import com.galmetia.smartclient.webapi.model.AuthBase
import com.galmetia.smartclient.webapi.response.GetNewsResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger
import vb.q_2

object NewsFeedRepository {
    private val goServer = App.getDIComponent().goServer()

    @JvmStatic
    fun getLatestNews(disableMemCache: Boolean): q_2<GetNewsResponse> {
        // The third argument pairs the cache key with the response class. Because the key appends
        // AppSession's cache-key suffix, responses stored under different suffixes never share a
        // cached GetNewsResponse.
        return SettingsAdapter<GetNewsResponse>(
                AuthBase(),
                { request -> goServer.getNews(request) },
                "NEWS_${AppSession.getInstance().getCacheKeySuffix()}" to GetNewsResponse::class.java
        )
                .load(disableMemCache)
                .P(Schedulers.c())
                .D(AndroidSchedulers.mainThread())
                .u {
                    Logger.log("NewsFeedRepository", "[NewsFeed] getLatestNews.... doOnSubscribe")
                }
                .t {
                    Logger.log("NewsFeedRepository", "[NewsFeed] getLatestNews.... doOnError, ${it.message}")
                }
                .v{
                    Logger.log("NewsFeedRepository", "[NewsFeed] getLatestNews.... doOnSuccess")
                }
    }

}
