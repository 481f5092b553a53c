/*
 * Empty response type that declares no fields or methods.
 */
package com.galmetia.smartclient.webapi.model;

public class VerifyOnboardChargerAckOutData {

}
