/*
 * Fixes the GgrResponse payload type to a list of PoiDetail entries.
 */
package com.galmetia.smartclient.webapi.response

class RecommendedSite : GgrResponse<List<PoiDetail>>()
