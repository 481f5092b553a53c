/*
 * Picked by forScooter for models starting with "b"; returns the same six steps and initial
 * message resource as the default config.
 */
package com.galmetia.smartclient.vehicle.diagnostics;

import com.galmetia.smartclient.customize.CustomizeMgr;

public class BModelDiagnosticsScanConfig extends DefaultDiagnosticsScanConfig {
  @Override
  public int getScanSteps() {
    return 6;
  }

  @Override
  public int getInitialMessageResId() {
    return CustomizeMgr.getInstance().getIconResId("diagnostics_scan_initial");
  }
}
