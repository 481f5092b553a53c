/*
 * Fetches a survey page or a respondent token through the shared Retrofit service and reshapes the
 * reply into a JSONObject. getResponse searches the page HTML for the embed-data id marker and
 * cuts out the single-quoted JSON literal after it. It stores that object next to the full page.
 * getResponseByToken copies two fields from the token reply.
 */
package com.surveymonkey.surveymonkeyandroidsdk.repository

import com.surveymonkey.surveymonkeyandroidsdk.network.RetrofitHelper
import com.surveymonkey.surveymonkeyandroidsdk.network.SMNetworkService
import org.json.JSONObject

class SurveyRepositoryImpl : SurveyRepository {

    private val EMBED_DATA = "embed_data"
    override suspend fun getResponse(url: String): JSONObject? {
        val retrofitNoTwo = RetrofitHelper.getRetrofitInstance().create(SMNetworkService::class.java)
        val response = retrofitNoTwo.getResponse(url)

        return when(response) {
            null -> null
            else -> {
                JSONObject().apply {
                    val embedIndex = response.indexOf("id=\"$EMBED_DATA")
                    // With no marker the result is an empty JSONObject, not null, and it has no
                    // html key.
                    if (embedIndex != -1) {
                        val embedDataString =
                            response.substring("id=\"$EMBED_DATA".length + embedIndex)
                        // The slice runs from the brace of the first '{ to the brace of the first
                        // }' after the marker, so data='{"a":1}' yields {"a":1}.
                        val surveyStatusString = embedDataString.substring(
                            embedDataString.indexOf("\'{") + 1,
                            embedDataString.indexOf("}\'") + 1
                        )
                        put("survey_status", JSONObject(surveyStatusString))
                        put("html", response)
                    }
                }
            }
        }
    }

    override suspend fun getResponseByToken(token: String): JSONObject {
        val retrofit = RetrofitHelper.getRetrofitInstance().create(SMNetworkService::class.java)

        val response = retrofit.getResponseByToken(token)?.let { JSONObject(it) }

        return JSONObject().apply {
            put("respondent_token", response?.get("respondent_token"))
            put("mashery_api_key", response?.get("mashery_api_key"))
        }
    }
}
