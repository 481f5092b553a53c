package com.galmetia.smartclient.btservice;

/**
 * holds the plain wet mode data
 */
public class WetModeData {
    public int status;
    public int source;
}
