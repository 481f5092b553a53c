/*
 * Answers ApiService queries about a ScooterAbnormal by looking up its ErrorCodeBehaviorMapping
 * through the errors-mapping manager, keyed by the abnormal's error type and error code. Each
 * method repeats that lookup on its own. When there is no mapping, they fall back to "", null or
 * Action.NONE. getDetails classifies the code as ERR, LEARNING or WAR, and describe uses that
 * result to choose between the learning and the plain description.
 */
package com.galmetia.smartclient.model;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;

import app.api.ApiService;
import app.log.AppLog;
import app.maintenance.ScooterAbnormal;

public class ErrorCodeDetailMap implements ApiService {

    /**
     * Taken from the app's DI component in the constructor.
     */
    private ErrorsMapping errorsMappingManager;

    private ErrorCodeBehaviorMapping findMapping(@NonNull ScooterAbnormal scooterAbnormal) {
        ErrorCodeBehaviorMapping errorCodeBehaviorMappingSync = errorsMappingManager.getErrorItemByCode(scooterAbnormal.getErrorType(), scooterAbnormal.getErrorCode());
        return errorCodeBehaviorMappingSync;
    }

    public ErrorCodeDetailMap() {
        errorsMappingManager = App.getDIComponent().provideErrorsMappingManager();
    }

    @NonNull
    @Override
    public String describe(@NonNull ScooterAbnormal scooterAbnormal) {
        AppLog.debugTagged("ErrorCodeDetailMap", "getDescription getMapping<" + findMapping(scooterAbnormal) + ">");
        ErrorCodeBehaviorMapping mapping = findMapping(scooterAbnormal);
        if (null == mapping) {
            return "";
        }

        String description;
        // LEARNING picks the learning detail text. ERR and WAR both fall through to the plain
        // description.
        if (getDetails(scooterAbnormal) == ScooterAbnormal.Severity.LEARNING) {
            description = mapping.getLearningDetailDescription();
        } else {
            description = mapping.getDescription();
        }


        return description != null ? description : "";
    }

    @Override
    public String format(@NonNull ScooterAbnormal scooterAbnormal) {
        ErrorCodeBehaviorMapping mapping = findMapping(scooterAbnormal);
        if (null == mapping) {
            return null;
        }

        // Unlike the text getters, this returns null rather than "" when no mapping exists.
        return mapping.SingleErrorImageBase;
    }

    @NonNull
    @Override
    public ScooterAbnormal.Action getAuthResult(@NonNull ScooterAbnormal scooterAbnormal) {

        ScooterAbnormal.Action internalValue = ScooterAbnormal.Action.NONE;

        ErrorCodeBehaviorMapping mapping = findMapping(scooterAbnormal);

        if (null == mapping) {
            return ScooterAbnormal.Action.NONE;
        }

        // The int is mapped to an Action by ordinal. A negative value or one not below the number
        // of actions leaves NONE.
        int type = mapping.LearningNotificationFooterButtonType;

        if (type >= 0 && type < ScooterAbnormal.Action.values().length) {
            internalValue = ScooterAbnormal.Action.values()[type];
        }

        return internalValue;
    }

    @NonNull
    @Override
    public String getToken(@NonNull ScooterAbnormal scooterAbnormal) {
        ErrorCodeBehaviorMapping mapping = findMapping(scooterAbnormal);

        if (null == mapping) {
            return "";
        }

        String token = mapping.getTitle();

        return token != null ? token : "";
    }

    @NonNull
    @Override
    public String getServerMessage(@NonNull ScooterAbnormal scooterAbnormal) {
        AppLog.debugTagged("ErrorCodeDetailMap", "getBannerMessage getMapping<" + findMapping(scooterAbnormal) + ">");
        ErrorCodeBehaviorMapping mapping = findMapping(scooterAbnormal);

        if (null == mapping) {
            return "";
        }

        // Same source text as the non-learning branch of describe.
        String bannerMessageRaw = mapping.getDescription();

        return bannerMessageRaw != null ? bannerMessageRaw : "";
    }

    @NonNull
    @Override
    public ScooterAbnormal.Severity getDetails(@NonNull ScooterAbnormal scooterAbnormal) {

        int major = scooterAbnormal.getErrorType();
        int minor = scooterAbnormal.getErrorCode();

        // The error check runs first, so a code that the manager treats as both error and learning
        // yields ERR. A code matching neither yields WAR.
        if (errorsMappingManager.isErrorCodeInt(major, minor)) {
            return ScooterAbnormal.Severity.ERR;
        } else if (errorsMappingManager.isLearningCodeInt(major, minor)){
            return ScooterAbnormal.Severity.LEARNING;
        } else {
            return ScooterAbnormal.Severity.WAR;
        }
    }

}
