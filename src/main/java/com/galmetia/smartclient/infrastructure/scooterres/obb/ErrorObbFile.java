package com.galmetia.smartclient.infrastructure.scooterres.obb;

import android.content.Context;

public class ErrorObbFile extends ObbFile {
  private String variant;

  public ErrorObbFile(String fileId, String variant) {
    super(true, fileId, 0);
    this.variant = variant;
  }

  @Override
  public String buildFileName(Context context) {
    // The file id sits between a fixed prefix and suffix, so "7" gives
    // "errs_assets.7.com.galmetia.smartclient.obb".
    return String.format("errs_assets.%s.com.galmetia.smartclient.obb", this.fileName);
  }

  public String getVariant() {
    return variant;
  }
}
