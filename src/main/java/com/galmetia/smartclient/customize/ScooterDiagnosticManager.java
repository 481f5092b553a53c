/*
 * Chooses the diagnostics scan setup for the default scooter once, at construction. If a scan
 * video resource exists, no config is built, so getDiagnostics returns null and isUsingDefault is
 * false. Otherwise the config comes from DiagnosticsScanConfig.forScooter and is flagged as
 * default.
 */
package com.galmetia.smartclient.customize;

import com.galmetia.smartclient.vehicle.diagnostics.DiagnosticsScanConfig;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

public class ScooterDiagnosticManager {
    private boolean usingDefault;
    private DiagnosticsScanConfig diagnostics;

    public ScooterDiagnosticManager(){
        load();
    }

    private void load() {
        ScooterData data = AppConfig.getInstance().getDefScooter();
        // Because this runs only in the constructor, later changes to the default scooter are not
        // picked up.
        if(ScooterResourceProvider.getDiagnosticsScanVideo(data) != null) {
            AppLog.debugTagged("ScooterDiagnosticManager","load from obb...");
        } else {
            diagnostics = DiagnosticsScanConfig.forScooter(data);
            usingDefault = true;
            AppLog.debugTagged("ScooterDiagnosticManager","load default...");
        }
    }

    public DiagnosticsScanConfig getDiagnostics() {
        return diagnostics;
    }

    public boolean isUsingDefault() {
        return usingDefault;
    }
}
