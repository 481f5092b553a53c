/*
 * Describes one downloadable file: its id, type and subtype codes, URL, hash and signature bytes.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterDlcFileItem {

  @Expose public UUID Id;
  @Expose public int Type;
  @Expose public int SubType;
  @Expose public String Url;
  @Expose public String Hash;
  @Expose public byte[] Signature;

}
