/*
 * Fixes the GgrResponse payload type to a list of EsContract entries.
 */
package com.galmetia.smartclient.webapi.response

class ResponseEsContract : GgrResponse<List<EsContract>>()
