/*
 * Fallback scan configuration: six scan steps and the icon resource registered under
 * diagnostics_scan_initial as the opening message.
 */
package com.galmetia.smartclient.vehicle.diagnostics;

import com.galmetia.smartclient.customize.CustomizeMgr;

public class DefaultDiagnosticsScanConfig extends DiagnosticsScanConfig {
  @Override
  public int getScanSteps() {
    return 6;
  }

  @Override
  public int getInitialMessageResId() {
    return CustomizeMgr.getInstance().getIconResId("diagnostics_scan_initial");
  }
}
