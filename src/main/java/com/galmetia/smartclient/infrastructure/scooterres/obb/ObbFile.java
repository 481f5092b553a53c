/*
 * Resolves where an OBB file lives on the device: subclasses supply the file name, and the path
 * joins that name to the app's OBB directory from the context. The constructor keeps only the file
 * name and discards its flag and version arguments.
 */
package com.galmetia.smartclient.infrastructure.scooterres.obb;

import android.content.Context;

import app.log.AppLog;

import java.io.File;

public abstract class ObbFile {

  public ObbFile(boolean ignored, String fileName, long version) {
    this.fileName = fileName;
  }

  final String fileName;

  public String getFilePath(Context context) {
    File ff = new File(getObbDirPath(context), buildFileName(context));
    return ff.getPath();
  }

  public abstract String buildFileName(Context context);

  public String getObbDirPath(Context context) {
    return context.getObbDir().getPath();
  }

  public void ensureDirectory(Context context) {
    File dir = new File(getObbDirPath(context));
    // mkdir creates only the last path segment, and a failure is only logged, so callers get no
    // error.
    if (!dir.exists() && !dir.mkdir()) {
      AppLog.debugTagged("ObbFile", "validateResource: can not create folder " + dir);
    }
  }

}
