/*
 * Request for riding efficiency that sends only the inherited scooter ID.
 */
package com.galmetia.smartclient.webapi.request

class GetRidingEfficiencyRequest(scooterId: String): ScooterBase(scooterId)
