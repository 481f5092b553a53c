/*
 * Defines a contract that derives text, a nullable formatted string, an action, a token and a
 * severity from a ScooterAbnormal.
 */
package app.api

import app.maintenance.ScooterAbnormal

interface ApiService {
    fun describe(abnormal: ScooterAbnormal): String
    fun format(abnormal: ScooterAbnormal): String?
    fun getAuthResult(abnormal: ScooterAbnormal): ScooterAbnormal.Action
    fun getToken(abnormal: ScooterAbnormal): String
    fun getServerMessage(abnormal: ScooterAbnormal): String
    fun getDetails(abnormal: ScooterAbnormal): ScooterAbnormal.Severity
}
