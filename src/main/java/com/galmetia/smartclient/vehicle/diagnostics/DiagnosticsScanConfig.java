/*
 * Chooses a scan configuration per scooter; each configuration supplies a step count and an
 * initial message resource.
 */
package com.galmetia.smartclient.vehicle.diagnostics;

import com.galmetia.smartclient.webapi.model.ScooterData;

public abstract class DiagnosticsScanConfig {

  public static DiagnosticsScanConfig forScooter(ScooterData sd) {
    if (sd != null) {
      // Lowercasing means names starting with "B" or "b" match; null data gets the default.
      String modelName = sd.getModel().Name.toLowerCase();
      if (modelName.startsWith("b"))
        return new BModelDiagnosticsScanConfig();
    }

    return new DefaultDiagnosticsScanConfig();
  }

  public abstract int getInitialMessageResId();

  public abstract int getScanSteps();
}
