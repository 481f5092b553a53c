/*
 * Sealed root of all support conditions, which lets the when in isSupport stay exhaustive without
 * an else branch.
 */
package com.galmetia.smartclient.data.scooters.feature

sealed interface CheckCondition
