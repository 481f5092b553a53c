/*
 * Names one scooter model by its id and name, for JSON mapping.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterModel {

    @Expose
    public UUID Id;

    @Expose
    public String Name;
}
