/*
 * Gson model holding an id, name, type code and an array of ScooterDlcFileItem entries.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterDlcFile {
    @Expose public UUID Id;
    @Expose public String Name;
    @Expose public int Type;
    @Expose public ScooterDlcFileItem[] FileItems;
}
